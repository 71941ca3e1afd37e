package com.quanevan.tyty.inst.ui.group.homework;

import android.content.Context;

import com.quanevan.tyty.common.activity.ExtrasActivity;
import com.quanevan.tyty.inst.ui.ScreenLauncher;

/**
 * 检查一次布置的作业（学员的提交与批改）。
 */
public class CheckHomeworkNewActivity extends ExtrasActivity {
    public static final String EXTRA_ITEM = "dataItem";

    public static void start(Context context, DataItem item) {
        ScreenLauncher.open(context, ScreenLauncher.intent(context, CheckHomeworkNewActivity.class, EXTRA_ITEM, item));
    }
}
