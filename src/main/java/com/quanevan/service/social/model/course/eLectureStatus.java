/*
 * Lecture and attendance states, each mapped by a switch to a Chinese display label; getStatusText
 * only forwards to getStatusString.
 */
package com.quanevan.service.social.model.course;

/**
 * 课节状态
 */
public enum eLectureStatus {
    not_start,
    doing,
    done,
    leave,
    leave_extra_done,
    absent,
    absent_extra_done;

    /** 状态的显示名 */
    public String getStatusString() {
        switch (this) {
            case not_start:
                return "未开始";
            case doing:
                return "上课中";
            case done:
                return "已结束";
            case leave:
                return "请假";
            case leave_extra_done:
                return "请假已补课";
            case absent:
                return "缺勤";
            case absent_extra_done:
                return "缺勤已补课";
            // Every current constant has its own case, so this branch applies only if a new
            // constant is added without a label.
            default:
                return "";
        }
    }

    public String getStatusText() {
        return getStatusString();
    }
}
