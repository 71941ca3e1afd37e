/*
 * Opens the preview for a homework shared in a class. Plan homework first fetches today's
 * assignments by share id and wraps them in one DailyTask. Serial homework opens the serial
 * preview at once, with an empty task.
 */
package com.quanevan.tyty.inst.ui.homework;

import android.app.Activity;

import com.quanevan.common.UI.activity.ActivityHost;
import com.quanevan.service.common.ResponseChecker;
import com.quanevan.service.common.ServiceHub;
import com.quanevan.service.social.model.eDorredexStatus;
import com.quanevan.service.social.model.eDorredexType;
import com.quanevan.tyty.common.model.task.DailyTask;
import com.quanevan.tyty.common.tools.DateUtils;

/**
 * 预览班级里布置的一份作业：预览界面按分享 id 从服务器读取任务。
 */
public class HomeworkMediaLauncher {

    /** 当天作业（或自定义作业）：先读出今天的任务，再打开预览。 */
    public static void openMedia(Activity activity, String shareId, String mediaId, String title) {
        // The preview start needs an ActivityHost; any other activity gets no preview.
        if (activity instanceof ActivityHost) {
            // Only today's assignments are requested; a failed reply opens nothing.
            ServiceHub.dorredexApi.getAssignmentsByDate(shareId, DateUtils.day.today(), (response, e) -> {
                if (!ResponseChecker.check(activity, response, e)) {
                    return;
                }
                // All of today's assignments become elements of a single DailyTask, which the
                // preview shows.
                DailyTask task = new DailyTask();
                task.addElements(response.assignments);
                PreviewAndDoTaskActivity.startFromDetailAll((ActivityHost) activity, title, true, task, null, true, false, shareId, null,
                        eDorredexType.plan);
            });
        }
    }

    /** 连续打卡：从 startDate 那天看起，每天的任务在预览页的日历上选。 */
    public static void openSerialMedia(Activity activity, String shareId, String mediaId, String title, String startDate, eDorredexStatus status) {
        // Passes an empty DailyTask and a zero, together with the share id, media id, start date
        // and status.
        PreviewAndDoTaskActivity.startSerialPreviewInGroup(activity, new DailyTask(), shareId, mediaId, 0, startDate, status);
    }
}
