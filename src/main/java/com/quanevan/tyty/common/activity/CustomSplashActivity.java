package com.quanevan.tyty.common.activity;

import android.app.Activity;
import android.content.Intent;

/**
 * The institution's own splash, shown once the main screen has been entered before.
 */
public class CustomSplashActivity extends ExtrasActivity {
    public static void start(Activity activity, boolean portrait) {
        activity.startActivity(new Intent(activity, CustomSplashActivity.class).putExtra("portrait", portrait));
    }
}
