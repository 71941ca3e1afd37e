/*
 * Lets the user pick a photo and set it as the profile cover in two server steps: the image file
 * is uploaded first to get a URL, then that URL is registered as the current user's cover. A
 * loading indicator spans both calls and is hidden on each exit path. On success the new cover
 * shows in the screen's image view and a toast confirms it.
 */
package com.quanevan.tyty.inst.activity;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ImageView;

import com.quanevan.common.UI.activity.BaseActivity;
import com.quanevan.service.common.ResponseChecker;
import com.quanevan.service.common.ServiceHub;
import com.quanevan.service.user.model.FileUploadOption;
import com.quanevan.tyty.common.app.AppContext;
import com.quanevan.tyty.inst.R;
import com.quanevan.tyty.inst.customView.MedialSelector.MediaPicker;
import com.quanevan.tyty.inst.ui.common.ViewBaseActivity;

import app.common.ToastUtils;
import app.ui.header.HeaderTitleBar;
import resources.ResourceUtil;

/**
 * 更换个人主页封面：从本地图片选一张，上传后成为当前用户主页的封面。
 */
public class ChangeCoverActivity extends ViewBaseActivity {
    public static void start(BaseActivity activity) {
        activity.startActivity(new Intent(activity, ChangeCoverActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHeaderBar(new HeaderTitleBar(getString(R.string.description_homepage_cover_setting)));
        setContentLayout(R.layout.activity_change_cover);
        // Each tap starts a fresh pick with the default picker options; the chosen path arrives in
        // uploadCover.
        findViewById(R.id.change_cover_pick).setOnClickListener(v ->
                MediaPicker.getInstance().setOptions(MediaPicker.defaultConfig()).pickPhoto(this, this::uploadCover));
    }

    /** A null path is a cancelled pick. */
    private void uploadCover(String path) {
        if (path == null) {
            ToastUtils.show(this, ResourceUtil.getString(R.string.message_tst_upload_pic_already_cancel));
            return;
        }
        showLoading();
        ServiceHub.fileService.uploadImage(path, null, (success, url) -> {
            // A failed file upload stops here, so the profile call never runs without a URL.
            if (!success) {
                hideLoading();
                ToastUtils.show(this, ResourceUtil.getString(R.string.message_tst_pic_upload_fail_try_later));
                return;
            }
            // Uses the signed-in user's id from the shared session, so a session with a profile
            // must exist.
            ServiceHub.userService.uploadPhoto(AppContext.session.profile.userId, url, FileUploadOption.eUploadImage.cover,
                    (status, e) -> {
                        hideLoading();
                        if (ResponseChecker.checkResponse(this, status, e, ResourceUtil.getString(R.string.message_tst_upload_picture))) {
                            AppContext.imageLoader.display(url, (ImageView) findViewById(R.id.change_cover_image));
                            ToastUtils.show(this, ResourceUtil.getString(R.string.message_tst_upload_success));
                        }
                    });
        });
    }
}
