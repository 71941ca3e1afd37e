/*
 * Static entry points that fetch today's assignments for a share and open them in
 * PreviewAndDoTaskActivity. start and startSerial differ only in the eDorredexType passed on: plan
 * or serial.
 */
package com.quanevan.tyty.inst.ui.group.homework;

import android.content.Context;

import com.quanevan.common.UI.activity.ActivityHost;
import com.quanevan.service.common.ResponseChecker;
import com.quanevan.service.common.ServiceHub;
import com.quanevan.service.social.model.SShare;
import com.quanevan.service.social.model.eDorredexType;
import com.quanevan.tyty.common.model.task.DailyTask;
import com.quanevan.tyty.common.tools.DateUtils;
import com.quanevan.tyty.inst.ui.homework.PreviewAndDoTaskActivity;

/**
 * 学员看自己的一份作业（当天的作业或连续打卡）：读出这份作业今天的任务，在做作业界面（PreviewAndDoTaskActivity）打开。
 */
public class StudentHomeworkDetailActivity {

    public static void start(Context context, SShare share, String groupId) {
        open(context, share, groupId, false);
    }

    public static void startSerial(Context context, SShare share, String groupId) {
        open(context, share, groupId, true);
    }

    /**
     * context must be an ActivityHost, because the callback casts it to open the task screen. The
     * same today value is sent both to the server and to the task screen.
     */
    private static void open(Context context, SShare share, String groupId, boolean serial) {
        String today = DateUtils.day.today();
        ServiceHub.dorredexApi.getAssignmentsByDate(share.shareId, today, (response, e) -> {
            // On failure nothing opens.
            if (!ResponseChecker.check(context, response, e)) {
                return;
            }
            // The day's assignments are wrapped in a DailyTask to hand over.
            DailyTask task = new DailyTask();
            task.addElements(response.assignments);
            task.addElements();
            PreviewAndDoTaskActivity.startFromDetailAll((ActivityHost) context, share.title, false, task, null, true, true,
                    share.shareId, today, serial ? eDorredexType.serial : eDorredexType.plan);
        });
    }
}
