package com.quanevan.tyty.inst.activity;

import android.content.Intent;

import com.quanevan.common.UI.activity.BaseActivity;
import com.quanevan.service.social.model.eGroupRole;
import com.quanevan.service.user.model.AuthResponse;
import com.quanevan.tyty.common.activity.ExtrasActivity;

/**
 * 超级管理员选择以哪个角色进入。Extras: "authResponse" (when opened from login), "adminToken",
 * "role", "fromLogin", "showBack". The first commit only opens it: plain form that shows what it
 * was opened with.
 */
public class SelectRoleBySuperManagerActivity extends ExtrasActivity {
    public static void start(BaseActivity activity, AuthResponse authResponse, String adminToken, eGroupRole role,
                             boolean fromLogin, boolean showBack) {
        Intent intent = new Intent(activity, SelectRoleBySuperManagerActivity.class);
        intent.putExtra("authResponse", authResponse);
        intent.putExtra("adminToken", adminToken);
        intent.putExtra("role", role);
        intent.putExtra("fromLogin", fromLogin);
        intent.putExtra("showBack", showBack);
        activity.startActivity(intent);
    }
}
