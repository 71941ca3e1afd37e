package com.quanevan.tyty.inst.activity;

import android.app.Activity;
import android.content.Intent;

import com.quanevan.tyty.common.activity.ExtrasActivity;

/**
 * Self-service registration of an institution user, opened from the login screen.
 */
public class INSTUserRegistActivity extends ExtrasActivity {
    public static void start(Activity activity, String phone, boolean fromLogin) {
        activity.startActivity(new Intent(activity, INSTUserRegistActivity.class)
                .putExtra("phone", phone).putExtra("fromLogin", fromLogin));
    }
}
