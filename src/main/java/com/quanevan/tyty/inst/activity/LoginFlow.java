package com.quanevan.tyty.inst.activity;

import com.quanevan.common.UI.activity.BaseActivity;

/**
 * The login engine under the name the login, scan-code and campus screens use: the same class
 * as SessionManager (account, phone and scan-code login, then the routing to the target screen).
 */
public class LoginFlow extends SessionManager {
    public LoginFlow(BaseActivity activity) {
        super(activity);
    }
}
