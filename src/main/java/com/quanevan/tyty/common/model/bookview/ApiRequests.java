/*
 * Sends a media item, a share or a lesson to a group through the share service, and wraps page
 * photo URLs as download items. Each send passes the service response to ResponseChecker.check,
 * then onSent shows a toast naming the title and group on success and hands the same boolean to
 * the optional callback. sendShareToGroup delegates to sendMediaToGroup. sendLessonToGroup uses
 * the lesson endpoint but ends in the same onSent, so both paths report results the same way.
 */
package com.quanevan.tyty.common.model.bookview;

import android.app.Activity;
import android.widget.Toast;

import com.quanevan.service.common.ResponseChecker;
import com.quanevan.service.common.ServiceHub;
import com.quanevan.service.common.model.eContentType;
import com.quanevan.service.media.model.SSimpleLesson;
import com.quanevan.service.media.model.ShareOption;
import com.quanevan.service.social.model.SShare;
import com.quanevan.service.social.model.eBookType;

import java.util.ArrayList;
import java.util.List;

import callback.FinishCallback;
import resource.DownloadItem;

/**
 * Book-view requests made from the pickers: sending a book, a share or a lesson to a group, and
 * turning page photo URLs into download items.
 */
public class ApiRequests {
    /**
     * Makes one item per URL, in list order, with duplicates kept. An empty list gives an empty
     * result, and a null list throws NullPointerException.
     */
    public static ArrayList<DownloadItem> toDownloadItems(List<String> urls) {
        ArrayList<DownloadItem> items = new ArrayList<>();
        for (String url : urls) {
            items.add(new DownloadItem(url));
        }
        return items;
    }

    /** Sends a media to the group; the callback hears whether it was sent. */
    public static void sendMediaToGroup(Activity activity, String mediaId, eBookType bookType, String title,
                                        eContentType contentType, String groupId, String groupName,
                                        FinishCallback callback) {
        ServiceHub.shareService.shareMediaToGroup(mediaId, ShareOption.eShareType.group, groupId, contentType,
                (response, e) -> onSent(activity, title, groupName, ResponseChecker.check(activity, response, e, "发送"), callback));
    }

    public static void sendShareToGroup(Activity activity, SShare share, String groupId, String groupName,
                                        FinishCallback callback) {
        // The share has no book type, so null goes in its place; the media id, title and content
        // type come from the share.
        sendMediaToGroup(activity, share.mediaId, null, share.title, share.contentType, groupId, groupName, callback);
    }

    public static void sendLessonToGroup(Activity activity, SSimpleLesson lesson, String groupId, String groupName,
                                         FinishCallback callback) {
        // No content type is sent on this path; the lesson is named by its media id together with
        // its lesson id.
        ServiceHub.shareService.shareLessonToGroup(lesson.mediaId, lesson.lessonId, groupId,
                (response, e) -> onSent(activity, lesson.title, groupName, ResponseChecker.check(activity, response, e, "发送"), callback));
    }

    private static void onSent(Activity activity, String title, String groupName, boolean sent, FinishCallback callback) {
        // Only a successful send shows the toast, for example 《Title》已发送到Class 1.
        if (sent) {
            Toast.makeText(activity, "《" + title + "》已发送到" + groupName, Toast.LENGTH_SHORT).show();
        }
        // The callback is optional, and it gets the outcome whether the send succeeded or failed.
        if (callback != null) {
            callback.onFinish(sent);
        }
    }
}
