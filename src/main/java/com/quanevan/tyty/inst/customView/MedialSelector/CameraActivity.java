package com.quanevan.tyty.inst.customView.MedialSelector;

import android.app.Activity;
import android.content.Intent;

import com.quanevan.common.UI.activity.BaseActivity;
import com.quanevan.tyty.common.activity.ExtrasActivity;

import callback.ResultCallback;

/**
 * 录像界面。Extras: "minDuration", "maxDuration" (seconds), and "subject" and "message" for the tips
 * shown while recording. It returns RESULT_OK with the recorded file under "path". The first commit
 * only opens it: plain form that shows what it was opened with.
 */
public class CameraActivity extends ExtrasActivity {
    /** The recorded file in the result. */
    public static final String EXTRA_PATH = "path";
    private static final int MIN_DURATION = 3;
    private static final int MAX_DURATION = 300;

    /** The shortest recording, in seconds. */
    public static int getMinDuration() {
        return MIN_DURATION;
    }

    /** The longest recording, in seconds. */
    public static int getMaxDuration() {
        return MAX_DURATION;
    }

    /** The shortest recording, in seconds, as the tips show it. */
    public static int minRecordTime() {
        return getMinDuration();
    }

    /** The longest recording, in minutes, as the tips show it. */
    public static int maxRecordTime() {
        return getMaxDuration() / 60;
    }

    /** callback gets the recorded file, or null when nothing was recorded. */
    public static void startRecord(BaseActivity activity, int minDuration, int maxDuration, ResultCallback<String> callback) {
        startRecordWithTips(activity, minDuration, maxDuration, null, null, callback);
    }

    public static void startRecordWithTips(BaseActivity activity, int minDuration, int maxDuration, String subject,
                                           String message, ResultCallback<String> callback) {
        Intent intent = new Intent(activity, CameraActivity.class);
        intent.putExtra("minDuration", minDuration);
        intent.putExtra("maxDuration", maxDuration);
        if (subject != null) {
            intent.putExtra("subject", subject);
        }
        if (message != null) {
            intent.putExtra("message", message);
        }
        activity.startForResult(intent, (resultCode, data) -> {
            if (callback != null) {
                callback.onResult(resultCode == Activity.RESULT_OK && data != null ? data.getStringExtra(EXTRA_PATH) : null);
            }
        });
    }
}
