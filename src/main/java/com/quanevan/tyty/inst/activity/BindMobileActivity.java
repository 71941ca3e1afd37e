package com.quanevan.tyty.inst.activity;

import android.content.Intent;

import com.quanevan.common.UI.activity.ActivityHost;
import com.quanevan.common.UI.activity.BaseActivity;
import com.quanevan.tyty.common.activity.ExtrasActivity;

/**
 * 绑定手机号（extra "username"）。The first commit only opens it: plain form that shows what it was
 * opened with. The per-account "don't remind" key is BindMobileDialog's.
 */
public class BindMobileActivity extends ExtrasActivity {
    public static void start(BaseActivity activity, String username, ActivityHost.ActivityResultCallback callback) {
        Intent intent = new Intent(activity, BindMobileActivity.class);
        intent.putExtra("username", username);
        activity.startForResult(intent, callback);
    }

    /** The settings key that says the account asked not to be reminded to bind a mobile. */
    public static String getBindKey(String userName) {
        return BindMobileDialog.notTipKeyOf(userName);
    }
}
