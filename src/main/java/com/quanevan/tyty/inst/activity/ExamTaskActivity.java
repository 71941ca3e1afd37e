package com.quanevan.tyty.inst.activity;

import android.content.Intent;

import com.quanevan.common.UI.activity.ActivityHost;
import com.quanevan.common.UI.activity.BaseActivity;
import com.quanevan.service.social.model.SShare;
import com.quanevan.tyty.common.activity.ExtrasActivity;

/**
 * 配音作品（extras "SShare", "isOtherUser", "isEditMode"）。The first commit only opens it: plain
 * form that shows what it was opened with.
 */
public class ExamTaskActivity extends ExtrasActivity {
    /** isOtherUser: the share is someone else's. */
    public static void start(BaseActivity activity, SShare share, boolean isOtherUser, boolean isEditMode,
                             ActivityHost.ActivityResultCallback callback) {
        Intent intent = new Intent(activity, ExamTaskActivity.class);
        intent.putExtra("SShare", share);
        intent.putExtra("isOtherUser", isOtherUser);
        intent.putExtra("isEditMode", isEditMode);
        activity.startForResult(intent, callback);
    }
}
