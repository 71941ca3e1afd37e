/*
 * Only forwards start to AssignedHomeworkActivity. This class is not an activity and has no screen
 * of its own.
 */
package com.quanevan.tyty.qpinst.activity;

import com.quanevan.common.UI.activity.BaseActivity;
import com.quanevan.tyty.inst.ui.homework.AssignedHomeworkActivity;

/**
 * 任务统计：已布置的作业（AssignedHomeworkActivity），一份作业点开是学员每天的完成情况。
 */
public class TaskStatisticsActivity {
    public static void start(BaseActivity activity) {
        AssignedHomeworkActivity.start(activity);
    }
}
