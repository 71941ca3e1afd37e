package com.quanevan.tyty.qpinst.activity;

import android.content.Intent;

import com.quanevan.common.UI.activity.BaseActivity;
import com.quanevan.tyty.common.activity.ExtrasActivity;

/**
 * 任务统计。The first commit only opens it: plain form that shows what it was opened with.
 */
public class TaskStatisticsActivity extends ExtrasActivity {
    public static void start(BaseActivity activity) {
        activity.startActivity(new Intent(activity, TaskStatisticsActivity.class));
    }
}
