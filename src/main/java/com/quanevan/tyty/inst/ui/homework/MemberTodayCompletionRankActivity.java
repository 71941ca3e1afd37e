package com.quanevan.tyty.inst.ui.homework;

import android.content.Context;

import com.quanevan.tyty.common.activity.ExtrasActivity;
import com.quanevan.tyty.inst.ui.ScreenLauncher;

/**
 * 学员今日作业完成排行。
 */
public class MemberTodayCompletionRankActivity extends ExtrasActivity {

    public static void start(Context context) {
        ScreenLauncher.open(context, ScreenLauncher.intent(context, MemberTodayCompletionRankActivity.class));
    }
}
