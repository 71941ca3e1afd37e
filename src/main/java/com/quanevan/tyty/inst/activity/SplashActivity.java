/*
 * Supplies SplashActivityBase with this app's splash layout, the value 0 and the splash image view
 * id.
 */
package com.quanevan.tyty.inst.activity;

import com.quanevan.tyty.common.activity.SplashActivityBase;
import com.quanevan.tyty.inst.R;

/**
 * The launcher.
 */
public class SplashActivity extends SplashActivityBase {
    public SplashActivity() {
        super(R.layout.activity_splash, 0, R.id.splash_image);
    }
}
