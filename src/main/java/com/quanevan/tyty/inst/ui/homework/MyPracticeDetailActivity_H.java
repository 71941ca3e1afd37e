package com.quanevan.tyty.inst.ui.homework;

import com.quanevan.common.UI.activity.BaseActivity;
import com.quanevan.tyty.common.activity.ExtrasActivity;
import com.quanevan.tyty.inst.ui.ScreenLauncher;

/**
 * 我的练习作品。
 */
public class MyPracticeDetailActivity_H extends ExtrasActivity {

    public static void start(BaseActivity activity) {
        activity.startActivity(ScreenLauncher.intent(activity, MyPracticeDetailActivity_H.class));
    }
}
