package com.quanevan.tyty.inst.activity;

import android.app.Activity;

import com.quanevan.common.UI.activity.ActivityHost;
import com.quanevan.common.UI.activity.BaseActivity;

/**
 * 绑定手机号 for the account "username": the login flow's bind step, BindMobileDialog for the phone,
 * then VerifyCodeDialog for its code; once bound the callback gets RESULT_OK. The per-account
 * "don't remind" key is BindMobileDialog's.
 */
public class BindMobileActivity {
    public static void start(BaseActivity activity, String username, ActivityHost.ActivityResultCallback callback) {
        BindMobileDialog[] bind = new BindMobileDialog[1];
        bind[0] = new BindMobileDialog(activity, activity.isLandscape(), username,
                (exist, host, landscape, phone, authResponse, flow, hideSkip, action) -> {
                    bind[0].dismiss();
                    VerifyCodeDialog[] verify = new VerifyCodeDialog[1];
                    verify[0] = new VerifyCodeDialog(host, landscape, phone, authResponse, flow, hideSkip, action, () -> {
                        verify[0].dismiss();
                        callback.onActivityResult(Activity.RESULT_OK, null);
                    });
                    verify[0].show();
                });
        bind[0].show();
    }

    /** The settings key that says the account asked not to be reminded to bind a mobile. */
    public static String getBindKey(String userName) {
        return BindMobileDialog.notTipKeyOf(userName);
    }
}
