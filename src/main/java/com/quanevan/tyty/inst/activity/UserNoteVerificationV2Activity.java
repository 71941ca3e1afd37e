package com.quanevan.tyty.inst.activity;

import com.quanevan.common.UI.activity.BaseActivity;

/**
 * 短信验证后修改密码（"mobile"：验证码发到这个手机号）: the password reset screen does it, with the
 * number filled in (RetrievePasswordLandV2Activity, or its portrait form).
 */
public class UserNoteVerificationV2Activity {
    public static void start(BaseActivity activity, String mobile) {
        RetrievePasswordLandV2Activity.launch(activity, mobile, !activity.isLandscape());
    }
}
