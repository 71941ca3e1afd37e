package com.quanevan.tyty.inst.ui.homework;

import android.content.Context;

import com.quanevan.service.social.model.eDorredexType;
import com.quanevan.tyty.common.activity.ExtrasActivity;
import com.quanevan.tyty.inst.ui.ScreenLauncher;

/**
 * 一份作业（打卡）的任务详情（竖屏）。
 */
public class TaskDetailActivity_V extends ExtrasActivity {

    public static void start(Context context, eDorredexType dorredexType, String title, String dorredexId, String desc, String date, String days) {
        ScreenLauncher.open(context, ScreenLauncher.intent(context, TaskDetailActivity_V.class,
                "dorredexType", dorredexType, "title", title, "dorredexId", dorredexId, "desc", desc, "date", date, "days", days));
    }
}
