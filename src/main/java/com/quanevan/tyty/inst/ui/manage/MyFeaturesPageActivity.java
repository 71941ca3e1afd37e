package com.quanevan.tyty.inst.ui.manage;

import android.content.Context;

import com.quanevan.tyty.common.activity.ExtrasActivity;
import com.quanevan.tyty.inst.ui.ScreenLauncher;

/**
 * “我的”里的一个功能页，按功能名打开（如 "userCGJL" 闯关记录）。
 */
public class MyFeaturesPageActivity extends ExtrasActivity {

    public static void start(Context context, String feature) {
        ScreenLauncher.open(context, ScreenLauncher.intent(context, MyFeaturesPageActivity.class, "feature", feature));
    }
}
