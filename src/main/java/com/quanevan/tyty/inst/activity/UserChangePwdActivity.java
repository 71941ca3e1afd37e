package com.quanevan.tyty.inst.activity;

import android.content.Intent;

import com.quanevan.common.UI.activity.ActivityHost;
import com.quanevan.common.UI.activity.BaseActivity;
import com.quanevan.tyty.common.activity.ExtrasActivity;

/**
 * 修改密码（没有绑定手机号时直接修改）。The first commit only opens it: plain form that shows what it
 * was opened with.
 */
public class UserChangePwdActivity extends ExtrasActivity {
    public static void start(BaseActivity activity, ActivityHost.ActivityResultCallback callback) {
        activity.startForResult(new Intent(activity, UserChangePwdActivity.class), callback);
    }
}
