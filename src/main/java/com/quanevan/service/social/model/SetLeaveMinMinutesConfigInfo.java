/*
 * Carries a minimum leave-notice value in minutes as an iConfigInfo; the constructor stores it
 * unchecked.
 */
package com.quanevan.service.social.model;

/**
 * 机构扩展设置：至少提前多少分钟请假
 */
public class SetLeaveMinMinutesConfigInfo implements iConfigInfo {
    public int requestLeaveMinMinutes;

    public SetLeaveMinMinutesConfigInfo(int requestLeaveMinMinutes) {
        this.requestLeaveMinMinutes = requestLeaveMinMinutes;
    }
}
