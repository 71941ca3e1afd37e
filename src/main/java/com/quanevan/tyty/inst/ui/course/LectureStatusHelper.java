/*
 * Maps a lecture attendance status to its display text, a colour and whether progress shows; a
 * null status gives empty text, no colour and no progress.
 */
package com.quanevan.tyty.inst.ui.course;

import com.quanevan.service.social.model.course.eLectureStatus;

/**
 * 学员在一节课上的点名状态怎么显示：文字、颜色、是否显示进度。
 */
public class LectureStatusHelper {
    private static final int COLOR_ATTEND = 0xFF4CAF50;
    private static final int COLOR_LEAVE = 0xFFFF9800;
    private static final int COLOR_ABSENT = 0xFFF44336;

    public static String getStatusText(eLectureStatus status) {
        return status == null ? "" : status.getStatusString();
    }

    /** null 表示用默认颜色。 */
    public static Integer getStatusColor(eLectureStatus status) {
        if (status == null) {
            return null;
        }
        switch (status) {
            // These four attended states share one colour and are exactly the set
            // isProgressVisible accepts.
            case done:
            case doing:
            case leave_extra_done:
            case absent_extra_done:
                return COLOR_ATTEND;
            case leave:
                return COLOR_LEAVE;
            case absent:
                return COLOR_ABSENT;
            // Any other status leaves the colour to the caller's default.
            default:
                return null;
        }
    }

    /** 到了课（含补课）的学员才有学习进度。 */
    public static boolean isProgressVisible(eLectureStatus status) {
        return status == eLectureStatus.done || status == eLectureStatus.doing
                || status == eLectureStatus.leave_extra_done || status == eLectureStatus.absent_extra_done;
    }
}
