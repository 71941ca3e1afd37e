/*
 * Opens an activity's serial media through HomeworkMediaLauncher, forwarding the share id, media
 * id, title, start date and status.
 */
package com.quanevan.tyty.inst.ui.homework;

import com.quanevan.common.UI.activity.BaseActivity;
import com.quanevan.service.social.model.eDorredexStatus;

/**
 * 打开一个打卡活动的内容（从开始那天看起）。
 */
public class AssignmentNavigator {

    public static void openDetail(BaseActivity activity, String shareId, String mediaId, String title, String startDate,
                                  String endDate, eDorredexStatus status) {
        HomeworkMediaLauncher.openSerialMedia(activity, shareId, mediaId, title, startDate, status);
    }
}
