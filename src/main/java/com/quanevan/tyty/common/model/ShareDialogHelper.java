package com.quanevan.tyty.common.model;

import android.app.Activity;
import android.content.Intent;

import callback.FinishCallback;

/**
 * 分享一个作品：打开系统的分享面板，分享作品的标题和编号。callback 得到是否打开了分享面板。
 */
public class ShareDialogHelper {

    public static void show(Activity activity, String shareId, String title, FinishCallback callback) {
        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType("text/plain");
        send.putExtra(Intent.EXTRA_SUBJECT, title);
        send.putExtra(Intent.EXTRA_TEXT, (title != null ? title + " " : "") + "#" + shareId);
        boolean shown = false;
        if (activity != null && send.resolveActivity(activity.getPackageManager()) != null) {
            activity.startActivity(Intent.createChooser(send, title));
            shown = true;
        }
        if (callback != null) {
            callback.onFinish(shown);
        }
    }
}
