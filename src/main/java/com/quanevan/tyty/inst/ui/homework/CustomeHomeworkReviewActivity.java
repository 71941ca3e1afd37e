/*
 * Loads one AGC item and pages through it with ContentPagerAdapter, showing a page counter. The
 * content id and type come from a share, a student's submitted element, or plain extras, depending
 * on which launcher was used. When reviewing is allowed, a header button opens a media dialog. The
 * photo or video picked there becomes a new practice item that CreateAgcActivity builds against
 * this content.
 */
package com.quanevan.tyty.inst.ui.homework;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.quanevan.common.UI.activity.ActivityHost;
import com.quanevan.common.UI.activity.BaseActivity;
import com.quanevan.service.common.ResponseChecker;
import com.quanevan.service.common.ServiceHub;
import com.quanevan.service.common.model.eContentType;
import com.quanevan.service.media.model.SElement;
import com.quanevan.service.social.model.SAgcContent;
import com.quanevan.service.social.model.SShare;
import com.quanevan.service.social.model.eAgcType;
import com.quanevan.service.user.model.SUser;
import com.quanevan.tyty.inst.R;
import com.quanevan.tyty.inst.customView.MedialSelector.CameraActivity;
import com.quanevan.tyty.inst.customView.MedialSelector.MediaPicker;
import com.quanevan.tyty.inst.ui.ScreenLauncher;
import com.quanevan.tyty.inst.ui.common.ViewBaseActivity;
import com.quanevan.tyty.inst.ui.homework.custom.ContentPagerAdapter;
import com.quanevan.tyty.inst.ui.homework.custom.CreateAgcActivity;
import com.quanevan.tyty.inst.ui.homework.custom.EvaluateMediaDialog;
import com.quanevan.tyty.inst.ui.homework.custom.SelectMediaDialog;
import com.zhy.autolayout.AutoLinearLayout;

import java.util.Collections;

import app.common.JsonUtils;
import app.ui.header.HeaderTitleBar;

/**
 * 看、点评一份自定义作品（学员交的作业、分享的作品，或一个课件）：作品的各页在 ContentPagerAdapter 里翻看，
 * “点评”用拍照、视频或画框做一份针对这份作品的新作品。
 */
public class CustomeHomeworkReviewActivity extends ViewBaseActivity {

    /** 学员交的一份作业；zipPath、title 是刚录好还没交的作品（可为 null）。 */
    public static void startReview(Context context, SUser user, SElement element, String assignmentId, boolean canReview,
                                   ActivityHost.ActivityResultCallback callback, boolean showSubmit, String zipPath, String title) {
        // Launches for result with the user, the element and the submission flags as extras. Only
        // element and canReview are read back in onCreate.
        ScreenLauncher.openForResult(context, ScreenLauncher.intent(context, CustomeHomeworkReviewActivity.class,
                "user", user, "element", element, "assignmentId", assignmentId, "canReview", canReview,
                "showSubmit", showSubmit, "zipPath", zipPath, "title", title), callback);
    }

    /**
     * Same as startReview, for callers holding a BaseActivity.
     */
    public static void start(BaseActivity activity, SUser user, SElement element, String assignmentId, boolean canReview,
                             ActivityHost.ActivityResultCallback callback, boolean showSubmit, String zipPath, String title) {
        startReview(activity, user, element, assignmentId, canReview, callback, showSubmit, zipPath, title);
    }

    /** 一份分享的作品。 */
    public static void startForShare(BaseActivity activity, SShare share, boolean inGroup, ActivityHost.ActivityResultCallback callback) {
        // A share carries its own content id, type and title, which take precedence in onCreate.
        activity.startForResult(ScreenLauncher.intent(activity, CustomeHomeworkReviewActivity.class,
                "share", share, "inGroup", inGroup), callback);
    }

    /**
     * Alias of startForShare.
     */
    public static void start(BaseActivity activity, SShare share, boolean inGroup, ActivityHost.ActivityResultCallback callback) {
        startForShare(activity, share, inGroup, callback);
    }

    /** 一个课件（按内容 id）；musicFile、musicTitle 是乐谱的音频和名字（可为 null）。 */
    public static void startWithContent(BaseActivity activity, String contentId, String title, String mediaId, eContentType contentType,
                                        eAgcType agcType, String musicFile, String musicTitle, boolean editable) {
        // Starts without a result callback. Of these extras, onCreate reads contentId and title.
        activity.startActivity(ScreenLauncher.intent(activity, CustomeHomeworkReviewActivity.class,
                "contentId", contentId, "title", title, "mediaId", mediaId, "contentType", contentType, "agcType", agcType,
                "musicFile", musicFile, "musicTitle", musicTitle, "editable", editable));
    }

    /**
     * Alias of startWithContent.
     */
    public static void launch(BaseActivity activity, String contentId, String title, String mediaId, eContentType contentType,
                              eAgcType agcType, String musicFile, String musicTitle, boolean editable) {
        startWithContent(activity, contentId, title, mediaId, contentType, agcType, musicFile, musicTitle, editable);
    }

    /**
     * The id of the content being viewed. evaluate reuses it, with contentType and title, as the
     * target of the new review.
     */
    private String contentId;
    private eContentType contentType;
    private String title;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SShare share = JsonUtils.fromJson(getIntent().getStringExtra("share"), SShare.class);
        SElement element = JsonUtils.fromJson(getIntent().getStringExtra("element"), SElement.class);
        // The id is taken from the share first, then from the element's answer, then from the
        // contentId extra.
        contentId = share != null ? share.contentId : element != null && element.answer != null ? element.answer.contentId : getIntent().getStringExtra("contentId");
        // Falls back to Agc unless a share with a type was passed.
        contentType = share != null && share.contentType != null ? share.contentType : eContentType.Agc;
        title = share != null ? share.title : getIntent().getStringExtra("title");
        HeaderTitleBar header = new HeaderTitleBar(title != null ? title : "");
        setHeaderBar(header);
        // The review button is hidden only when the canReview extra is exactly false. A missing
        // extra gives the string "null", so the button shows.
        if (!"false".equals(String.valueOf(getIntent().getExtras() == null ? null : getIntent().getExtras().get("canReview")))) {
            header.addRightButton(R.string.description_d_ping).setOnClickListener(v -> showEvaluateDialog());
        }

        View view = setContentLayout(R.layout.activity_work_review, true);
        AutoLinearLayout controls = view.findViewById(R.id.work_review_controls);
        TextView pageText = view.findViewById(R.id.work_review_page);
        ContentPagerAdapter pagerAdapter = new ContentPagerAdapter(this, controls, (ViewPager) view.findViewById(R.id.work_review_pager), false);
        // 点作品的页：显示或收起下面的页码栏
        pagerAdapter.setClickListener(v -> setViewVisible((View) controls.getParent(), ((View) controls.getParent()).getVisibility() != View.VISIBLE));
        // With no content id nothing is fetched and the pager stays empty.
        if (TextUtils.isEmpty(contentId)) {
            return;
        }
        showLoading();
        ServiceHub.agc.fetchAgc(contentType, contentId, (response, e) -> {
            hideLoading();
            // Stops on a failed check or an empty content. The loading indicator was already
            // hidden above.
            if (!ResponseChecker.check(this, response, e) || response.content == null) {
                return;
            }
            pagerAdapter.setContent(response.content, null);
            // Positions are zero-based, so the first of five pages shows as "1/5".
            pagerAdapter.setPageListener((position, count) -> pageText.setText((position + 1) + "/" + count), true);
        });
    }

    /** 拍照（画框时裁成画框的比例）或选一段视频，在作品编辑页做成针对这份作品的点评 */
    private void showEvaluateDialog() {
        EvaluateMediaDialog dialog = new EvaluateMediaDialog(this, SelectMediaDialog.defaultOptions());
        dialog.setOnItemSelectedListener(item -> {
            dialog.dismiss();
            // Choice 6 picks a video. Choice 12 takes a photo with cropping. Any other choice
            // takes a photo without cropping.
            if (item == 6) {
                // A cancelled pick gives a null path, which becomes null content that evaluate
                // ignores.
                MediaPicker.create().setMaxDuration(CameraActivity.getMaxDuration()).pickVideo(this, path -> evaluate(path == null ? null : SAgcContent.createVideoAgc(path, null)));
            } else {
                MediaPicker picker = MediaPicker.create();
                (item == 12 ? picker.enableCrop() : picker).takePhoto(this, path -> evaluate(path == null ? null
                        : new SAgcContent().createPhotoAgc(Collections.singletonList(path))));
            }
        });
        dialog.show();
    }

    /**
     * Does nothing for null content, so a cancelled capture opens no editor.
     */
    private void evaluate(SAgcContent content) {
        if (content == null) {
            return;
        }
        // The new item is a practice linked to the viewed content's id and type. No result
        // callback is passed.
        CreateAgcActivity.AgcParam param = new CreateAgcActivity.AgcParam(contentId, eAgcType.practice, contentType);
        param.content = content;
        param.title = title;
        CreateAgcActivity.startCreate(this, param, null);
    }
}
