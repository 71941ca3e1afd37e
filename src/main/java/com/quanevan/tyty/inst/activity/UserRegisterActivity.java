package com.quanevan.tyty.inst.activity;

import com.quanevan.tyty.common.activity.ExtrasActivity;

/**
 * Registration of a new account, opened from the login screen.
 */
public class UserRegisterActivity extends ExtrasActivity {
}
