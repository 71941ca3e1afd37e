package com.quanevan.tyty.inst.ui.homework;

import android.content.Context;

import com.quanevan.tyty.common.activity.ExtrasActivity;
import com.quanevan.tyty.inst.ui.ScreenLauncher;

/**
 * 作业样例库（竖屏）。
 */
public class HomeworkModelLibActivity_V extends ExtrasActivity {

    public static void start(Context context) {
        ScreenLauncher.open(context, ScreenLauncher.intent(context, HomeworkModelLibActivity_V.class));
    }
}
