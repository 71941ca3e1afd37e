package com.quanevan.tyty.inst.ui.homework;

import android.content.Context;

import com.quanevan.common.UI.activity.ActivityHost;
import com.quanevan.common.UI.activity.BaseActivity;
import com.quanevan.service.common.model.eContentType;
import com.quanevan.service.media.model.SElement;
import com.quanevan.service.social.model.SShare;
import com.quanevan.service.social.model.eAgcType;
import com.quanevan.service.user.model.SUser;
import com.quanevan.tyty.common.activity.ExtrasActivity;
import com.quanevan.tyty.inst.ui.ScreenLauncher;

/**
 * 看、点评一份自定义作品（学员交的作业、分享的作品，或一个课件）。
 */
public class CustomeHomeworkReviewActivity extends ExtrasActivity {

    /** 学员交的一份作业；zipPath、title 是刚录好还没交的作品（可为 null）。 */
    public static void startReview(Context context, SUser user, SElement element, String assignmentId, boolean canReview,
                                   ActivityHost.ActivityResultCallback callback, boolean showSubmit, String zipPath, String title) {
        ScreenLauncher.openForResult(context, ScreenLauncher.intent(context, CustomeHomeworkReviewActivity.class,
                "user", user, "element", element, "assignmentId", assignmentId, "canReview", canReview,
                "showSubmit", showSubmit, "zipPath", zipPath, "title", title), callback);
    }

    public static void start(BaseActivity activity, SUser user, SElement element, String assignmentId, boolean canReview,
                             ActivityHost.ActivityResultCallback callback, boolean showSubmit, String zipPath, String title) {
        startReview(activity, user, element, assignmentId, canReview, callback, showSubmit, zipPath, title);
    }

    /** 一份分享的作品。 */
    public static void startForShare(BaseActivity activity, SShare share, boolean inGroup, ActivityHost.ActivityResultCallback callback) {
        activity.startForResult(ScreenLauncher.intent(activity, CustomeHomeworkReviewActivity.class,
                "share", share, "inGroup", inGroup), callback);
    }

    public static void start(BaseActivity activity, SShare share, boolean inGroup, ActivityHost.ActivityResultCallback callback) {
        startForShare(activity, share, inGroup, callback);
    }

    /** 一个课件（按内容 id）；musicFile、musicTitle 是乐谱的音频和名字（可为 null）。 */
    public static void startWithContent(BaseActivity activity, String contentId, String title, String mediaId, eContentType contentType,
                                        eAgcType agcType, String musicFile, String musicTitle, boolean editable) {
        activity.startActivity(ScreenLauncher.intent(activity, CustomeHomeworkReviewActivity.class,
                "contentId", contentId, "title", title, "mediaId", mediaId, "contentType", contentType, "agcType", agcType,
                "musicFile", musicFile, "musicTitle", musicTitle, "editable", editable));
    }

    public static void launch(BaseActivity activity, String contentId, String title, String mediaId, eContentType contentType,
                              eAgcType agcType, String musicFile, String musicTitle, boolean editable) {
        startWithContent(activity, contentId, title, mediaId, contentType, agcType, musicFile, musicTitle, editable);
    }
}
