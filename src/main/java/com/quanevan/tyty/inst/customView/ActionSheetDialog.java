/*
 * Bottom sheet dialog with three rows: take photo, pick a local image, and cancel. Either photo
 * path ends in uploadPhoto. It uploads the file, then saves the returned URL as the user's photo
 * through userService, then updates the session profile and dismisses. A loading indicator is
 * shown from the start of the upload until one of the two replies ends the flow.
 */
package com.quanevan.tyty.inst.customView;

import android.Manifest;
import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.quanevan.common.UI.activity.BaseActivity;
import com.quanevan.service.common.ApiResponseStatus;
import com.quanevan.service.common.ResponseChecker;
import com.quanevan.service.common.ServiceHub;
import com.quanevan.service.user.model.FileUploadOption;
import com.quanevan.tyty.common.app.AppContext;
import com.quanevan.tyty.inst.R;
import com.quanevan.tyty.inst.customView.MedialSelector.MediaPicker;

import app.common.PermissionHelper;
import app.common.ToastUtils;
import resources.ResourceUtil;

/**
 * 竖屏的头像菜单：从底部弹出“拍照 / 本地图片 / 取消”，选好的照片上传后成为当前用户的头像，然后关闭。
 */
public class ActionSheetDialog extends Dialog {
    private final BaseActivity activity;

    public ActionSheetDialog(BaseActivity activity) {
        super(activity);
        this.activity = activity;
        // The window feature must be requested before setContentView, which comes below.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        LinearLayout sheet = new LinearLayout(activity);
        sheet.setOrientation(LinearLayout.VERTICAL);
        sheet.setBackgroundColor(ContextCompat.getColor(activity, R.color.ls_color_white));
        sheet.addView(createItem(ResourceUtil.getString(R.string.button_p_zhao), this::onTakePhotoClick));
        sheet.addView(createItem(ResourceUtil.getString(R.string.button_bdtp), this::onAlbumClick));
        sheet.addView(createItem(ResourceUtil.getString(R.string.button_q_xiao), v -> dismiss()));
        setContentView(sheet);
        Window window = getWindow();
        if (window != null) {
            window.setGravity(Gravity.BOTTOM);
            // A colour of 0 is fully transparent, so only the sheet's white background shows. The
            // window is full-width and sits at the bottom.
            window.setBackgroundDrawable(new ColorDrawable(0));
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    private TextView createItem(String text, View.OnClickListener listener) {
        TextView item = new TextView(getContext());
        item.setText(text);
        item.setGravity(Gravity.CENTER);
        item.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        item.setTextColor(ContextCompat.getColor(getContext(), R.color.ls_color_black));
        // 52 dp turned into pixels, so each row is 156 px tall at density 3.
        int height = Math.round(52 * getContext().getResources().getDisplayMetrics().density);
        item.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
        item.setOnClickListener(listener);
        return item;
    }

    private void onTakePhotoClick(View v) {
        // The camera opens only once the permission is granted. A refusal does nothing, and the
        // sheet stays open.
        PermissionHelper.instance.requestPermissions(activity, new String[]{Manifest.permission.CAMERA}, granted -> {
            if (granted) {
                MediaPicker.getInstance().setOptions(MediaPicker.defaultConfig()).takePhoto(activity, this::uploadPhoto);
            }
        });
    }

    private void onAlbumClick(View v) {
        // The album pick asks for no permission first.
        MediaPicker.getInstance().setOptions(MediaPicker.defaultConfig()).pickPhoto(activity, this::uploadPhoto);
    }

    /** A null path is a cancelled pick. */
    private void uploadPhoto(String photoPath) {
        // A cancel shows a toast and stops before any loading is shown.
        if (photoPath == null) {
            ToastUtils.show(activity, ResourceUtil.getString(R.string.message_tst_upload_pic_already_cancel));
            return;
        }
        // Loading is hidden in onImageUploaded on failure, or in onPhotoSaved, so every path after
        // this point hides it.
        activity.showLoading();
        ServiceHub.fileService.uploadImage(photoPath, null, (success, photoUrl) -> onImageUploaded(success, photoUrl));
    }

    private void onImageUploaded(boolean success, String photoUrl) {
        // A failed file upload stops before the user's photo is changed. The sheet stays open for
        // another try.
        if (!success) {
            activity.hideLoading();
            ToastUtils.show(activity, ResourceUtil.getString(R.string.message_tst_pic_upload_fail_try_later));
            return;
        }
        // Step two: the uploaded URL is set as the current user's photo on the server.
        ServiceHub.userService.uploadPhoto(AppContext.session.profile.userId, photoUrl, FileUploadOption.eUploadImage.photo,
                (status, e) -> onPhotoSaved(photoUrl, status, e));
    }

    private void onPhotoSaved(String photoUrl, ApiResponseStatus status, Exception e) {
        activity.hideLoading();
        if (ResponseChecker.checkResponse(activity, status, e, ResourceUtil.getString(R.string.message_tst_upload_picture))) {
            // The session profile only takes the new URL after the server accepts it. AvatarDialog
            // reads this field when the sheet is dismissed.
            AppContext.session.profile.photourl = photoUrl;
            ToastUtils.show(activity, ResourceUtil.getString(R.string.message_tst_upload_success));
            // Only a saved photo closes the sheet. A failed save leaves it open.
            dismiss();
        }
    }
}
