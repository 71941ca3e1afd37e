/*
 * Static entry points that open check-in share content through PreviewAndDoTaskActivity or
 * HomeworkMediaLauncher. launch maps the ongoing flag to an eDorredexStatus for the preview.
 */
package com.quanevan.tyty.inst.ui.books;

import android.app.Activity;

import com.quanevan.service.social.model.eDorredexStatus;
import com.quanevan.tyty.inst.ui.homework.HomeworkMediaLauncher;
import com.quanevan.tyty.inst.ui.homework.PreviewAndDoTaskActivity;

/**
 * 打开一次打卡分享的内容：预览界面按分享 id 从服务器读取每天的任务。
 */
public class MediaLauncher {

    /**
     * @param ongoing 打卡正在进行（否则按发布中看）
     * @param realData 按已布置的真实数据看
     */
    public static void launch(Activity activity, String shareId, boolean ongoing, boolean realData) {
        // Only the activity, shareId and status are passed to the preview; the other arguments are
        // null or 0. ongoing true gives eDorredexStatus.ongoing and false gives publishing.
        PreviewAndDoTaskActivity.startSerialPreviewInGroup(activity, null, shareId, null, 0, null,
                ongoing ? eDorredexStatus.ongoing : eDorredexStatus.publishing);
    }

    /** 当天作业的内容（同 HomeworkMediaLauncher.openMedia） */
    public static void open(Activity activity, String shareId, String mediaId, String title) {
        HomeworkMediaLauncher.openMedia(activity, shareId, mediaId, title);
    }

    /** 连续作业的内容，从开始那天看起（结束日期预览时用不到） */
    public static void openWithPeriod(Activity activity, String shareId, String mediaId, String title, String startDate,
                                      String endDate, eDorredexStatus status) {
        // shareId, mediaId, title, startDate and status go through unchanged.
        HomeworkMediaLauncher.openSerialMedia(activity, shareId, mediaId, title, startDate, status);
    }
}
