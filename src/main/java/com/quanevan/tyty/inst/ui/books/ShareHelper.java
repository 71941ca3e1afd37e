package com.quanevan.tyty.inst.ui.books;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.quanevan.service.common.model.eContentType;
import com.quanevan.service.social.model.SShare;

import app.common.ToastUtils;

/**
 * Sharing of works, tasks and the app through the system share panel, and opening a shared
 * check-in.
 */
public class ShareHelper {

    /** A student's work: its picture and what it answers. */
    public static void shareProduction(Activity activity, String snapshotUrl, String contentId, eContentType contentType, String taskId) {
        StringBuilder text = new StringBuilder(describe(contentId, contentType, taskId));
        if (!TextUtils.isEmpty(snapshotUrl)) {
            text.append('\n').append(snapshotUrl);
        }
        send(activity, text.toString());
    }

    /** A task, with the answer given to it ("0" and None: no answer yet). */
    public static void shareTask(Activity activity, String contentId, eContentType contentType, String taskId) {
        send(activity, describe(contentId, contentType, taskId));
    }

    /** The app: its name and where to get it. */
    public static void shareApp(Activity activity) {
        String name = activity.getApplicationInfo().loadLabel(activity.getPackageManager()).toString();
        send(activity, name + "\nmarket://details?id=" + activity.getPackageName());
    }

    /** Opens the shared check-in; ongoing: it is running now (else it is looked at as published). */
    public static void openShare(Activity activity, String shareId, boolean ongoing) {
        MediaLauncher.launch(activity, shareId, ongoing, true);
    }

    /** Homework answers (custom tasks and made works) are looked at on the review screen. */
    public static boolean isHomeworkShare(SShare share) {
        return share != null && (share.contentType == eContentType.CustomAnswer || share.contentType == eContentType.AgcShow);
    }

    private static String describe(String contentId, eContentType contentType, String taskId) {
        StringBuilder text = new StringBuilder("#").append(taskId);
        if (contentType != null && contentType != eContentType.None && !"0".equals(contentId)) {
            text.append(' ').append(contentType.name()).append(" #").append(contentId);
        }
        return text.toString();
    }

    private static void send(Activity activity, String text) {
        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType("text/plain");
        send.putExtra(Intent.EXTRA_TEXT, text);
        if (send.resolveActivity(activity.getPackageManager()) != null) {
            activity.startActivity(Intent.createChooser(send, null));
        } else {
            ToastUtils.show(activity, text);
        }
    }
}
