/*
 * Opens the task preview for a dorredex, with or without the assign action. Serial ones open at
 * once by day. Others fetch their assignments first and show them as one day.
 */
package com.quanevan.tyty.inst.ui.homework;

import com.quanevan.common.UI.activity.BaseActivity;
import com.quanevan.service.common.ResponseChecker;
import com.quanevan.service.common.ServiceHub;
import com.quanevan.tyty.common.model.task.DailyTask;
import com.quanevan.service.social.model.SDorredex;
import com.quanevan.service.social.model.eDorredexType;

/**
 * 预览一份还没布置的作业：当天作业按作业内容预览，连续作业按天数预览。needAssign 时预览页可以直接布置。
 */
public class DorreDexPreviewHelper {

    public static void open(BaseActivity activity, Boolean needAssign, TaskAssignHelper assignHelper, SDorredex dorredex) {
        // Does nothing without an activity or a dorredex.
        if (activity == null || dorredex == null) return;
        // A null needAssign counts as false.
        boolean assign = Boolean.TRUE.equals(needAssign);
        if (dorredex.dorredexType == eDorredexType.serial) {
            // Each day's tasks load in the preview as its days are picked.
            PreviewAndDoTaskActivity.startSerialWithArgu(activity, false, assignHelper, dorredex, new DailyTask(), dorredex.days,
                    true, false, assign);
        } else {
            // A plan's tasks are read first and shown as one day.
            ServiceHub.dorredexService.getAssignments(dorredex.dorredexId, "1", (response, e) -> {
                // On a failed response the preview does not open.
                if (!ResponseChecker.check(activity, response, e)) {
                    return;
                }
                DailyTask task = new DailyTask();
                // All returned assignments go into a single day's task.
                task.addElements(response.assignments);
                PreviewAndDoTaskActivity.startWithArgu(activity, assignHelper, dorredex, task, dorredex.shareId, assign);
            });
        }
    }
}
