package com.quanevan.tyty.inst.ui.group.homework;

import android.content.Context;

import com.quanevan.service.social.model.SShare;
import com.quanevan.tyty.common.activity.ExtrasActivity;
import com.quanevan.tyty.inst.ui.ScreenLauncher;

/**
 * 学员看自己的一份作业（当天的作业或连续打卡）。
 */
public class StudentHomeworkDetailActivity extends ExtrasActivity {

    public static void start(Context context, SShare share, String groupId) {
        open(context, share, groupId, false);
    }

    public static void startSerial(Context context, SShare share, String groupId) {
        open(context, share, groupId, true);
    }

    private static void open(Context context, SShare share, String groupId, boolean serial) {
        ScreenLauncher.open(context, ScreenLauncher.intent(context, StudentHomeworkDetailActivity.class,
                "share", share, "groupId", groupId, "serial", serial));
    }
}
