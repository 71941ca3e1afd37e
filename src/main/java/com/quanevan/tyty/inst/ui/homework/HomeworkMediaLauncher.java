package com.quanevan.tyty.inst.ui.homework;

import android.app.Activity;

import com.quanevan.common.UI.activity.ActivityHost;
import com.quanevan.service.social.model.eDorredexStatus;
import com.quanevan.service.social.model.eDorredexType;

/**
 * 预览班级里布置的一份作业：预览界面按分享 id 从服务器读取任务。
 */
public class HomeworkMediaLauncher {

    /** 当天作业（或自定义作业）。 */
    public static void openMedia(Activity activity, String shareId, String mediaId, String title) {
        if (activity instanceof ActivityHost) {
            PreviewAndDoTaskActivity.startFromDetailAll((ActivityHost) activity, title, true, null, null, true, false, shareId, null,
                    eDorredexType.plan);
        }
    }

    /** 连续打卡：从 startDate 那天看起。 */
    public static void openSerialMedia(Activity activity, String shareId, String mediaId, String title, String startDate, eDorredexStatus status) {
        PreviewAndDoTaskActivity.startSerialPreviewInGroup(activity, null, shareId, mediaId, 0, startDate, status);
    }
}
