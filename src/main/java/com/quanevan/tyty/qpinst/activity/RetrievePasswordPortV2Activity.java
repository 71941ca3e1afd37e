/*
 * The portrait form of password retrieval; it inherits every step and only fixes the orientation.
 */
package com.quanevan.tyty.qpinst.activity;

import android.content.pm.ActivityInfo;
import android.os.Bundle;

import com.quanevan.tyty.inst.activity.RetrievePasswordLandV2Activity;

/**
 * 找回密码的竖屏界面：步骤与横屏的 RetrievePasswordLandV2Activity 相同，只是固定竖屏。
 */
public class RetrievePasswordPortV2Activity extends RetrievePasswordLandV2Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Orientation is requested before super.onCreate, so the inherited setup already runs
        // under the portrait request.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        super.onCreate(savedInstanceState);
    }
}
