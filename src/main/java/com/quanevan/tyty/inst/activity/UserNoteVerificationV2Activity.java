package com.quanevan.tyty.inst.activity;

import android.content.Intent;

import com.quanevan.common.UI.activity.BaseActivity;
import com.quanevan.tyty.common.activity.ExtrasActivity;

/**
 * 短信验证后修改密码（extra "mobile"：验证码发到这个手机号）。The first commit only opens it: plain
 * form that shows what it was opened with.
 */
public class UserNoteVerificationV2Activity extends ExtrasActivity {
    public static void start(BaseActivity activity, String mobile) {
        Intent intent = new Intent(activity, UserNoteVerificationV2Activity.class);
        intent.putExtra("mobile", mobile);
        activity.startActivity(intent);
    }
}
