package com.quanevan.tyty.common.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.ImageView;

import com.quanevan.common.UI.activity.BaseActivity;
import com.quanevan.service.common.ServiceHub;
import com.quanevan.tyty.common.R;
import com.quanevan.tyty.common.app.AppContext;

/**
 * The institution's own splash, shown once the main screen has been entered before: the startup
 * configuration's picture for its seconds, then the app goes on as the splash does (the main screen
 * when signed in, else sign-in).
 */
public class CustomSplashActivity extends BaseActivity {
    public static void start(Activity activity, boolean portrait) {
        activity.startActivity(new Intent(activity, CustomSplashActivity.class).putExtra("portrait", portrait));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(getIntent().getBooleanExtra("portrait", false)
                ? ActivityInfo.SCREEN_ORIENTATION_PORTRAIT : ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        setContentView(R.layout.activity_custom_splash);
        ImageView picture = findViewById(R.id.custom_splash_image);
        ServiceHub.instService.getStartup((response, e) -> {
            if (response == null || !response.isSucceeded() || TextUtils.isEmpty(response.splashUrl)) {
                goOn();
                return;
            }
            AppContext.imageLoader.load(response.splashUrl, picture);
            picture.postDelayed(this::goOn, response.splashSeconds * 1000L);
        });
    }

    private void goOn() {
        // Left with back while the picture showed: nothing opens after it.
        if (isFinishing()) {
            return;
        }
        boolean signedIn = AppContext.loginSession != null && AppContext.loginSession.isLoggedIn();
        startActivity(new Intent(this, signedIn ? AppContext.router.mainActivityClass()
                : AppContext.router.loginActivityClass(getEntryType())));
        finish();
    }
}
