/*
 * Shares a whole book or a single lesson to a group and reports the outcome. Both public methods
 * funnel into share. It builds one response callback and picks the service call by whether a
 * lesson id is present. That callback checks the response and shows a success toast, adding the
 * group name when one is known. It then passes the result to the optional FinishCallback.
 */
package com.quanevan.tyty.common.model.bookview;

import com.quanevan.common.UI.activity.BaseActivity;
import com.quanevan.service.common.ResponseChecker;
import com.quanevan.service.common.ResponseCallback;
import com.quanevan.service.common.ServiceHub;
import com.quanevan.service.common.ServiceResponse;
import com.quanevan.service.common.model.eContentType;
import com.quanevan.service.media.model.SSimpleLesson;
import com.quanevan.service.media.model.ShareOption;
import com.quanevan.service.social.model.SShare;
import com.quanevan.tyty.common.R;

import app.common.ToastUtils;
import callback.FinishCallback;
import resources.ResourceUtil;

/**
 * 把书或一篇课文分享到班级。结果通过 callback 返回，成功时提示已分享到哪个班级。
 */
public class BookShareHelper {

    public static void shareToGroup(BaseActivity activity, SShare share, String groupId, String groupName, FinishCallback callback) {
        // A null lesson id sends share down the whole-media path, using the share's own content
        // type.
        share(activity, share.mediaId, null, share.contentType, groupId, groupName, callback);
    }

    public static void shareLessonToGroup(BaseActivity activity, SSimpleLesson lesson, String groupId, String groupName, FinishCallback callback) {
        // Passing a lesson id makes share take the lesson path; the lesson's content type is
        // passed along but is not used on that path.
        share(activity, lesson.mediaId, lesson.lessonId, lesson.getContentType(), groupId, groupName, callback);
    }

    /** A lesson (lessonId given) goes as one lesson of its book; otherwise the whole media goes. */
    private static void share(BaseActivity activity, String mediaId, String lessonId, eContentType contentType, String groupId, String groupName, FinishCallback callback) {
        // One callback serves both service calls, so the toast and the callback behave the same
        // for books and for lessons.
        ResponseCallback<ServiceResponse> shared = (response, e) -> {
            boolean ok = ResponseChecker.check(activity, response, e, ResourceUtil.getString(R.string.message_tst_share), false, true);
            if (ok) {
                // With groupName "Class 2" the toast is the success string followed by " Class 2".
                // A null name adds nothing after it.
                ToastUtils.show(activity, ResourceUtil.getString(R.string.message_tst_share_success) + (groupName != null ? " " + groupName : ""));
            }
            if (callback != null) {
                callback.onFinish(ok);
            }
        };
        if (lessonId == null) {
            ServiceHub.shareService.shareMediaToGroup(mediaId, ShareOption.eShareType.group, groupId, contentType, shared);
        } else {
            ServiceHub.shareService.shareLessonToGroup(mediaId, lessonId, groupId, shared);
        }
    }
}
