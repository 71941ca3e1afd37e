/*
 * Holds one scheduled class time. The constructor stores every value as given, with times and
 * duration as strings and no check that the end comes after the start.
 */
package com.quanevan.service.social.model.course;

import java.io.Serializable;

/**
 * 排课的一个上课时间：星期几（或某一天）几点到几点
 */
public class ArrangeTime implements Serializable {
    /** 星期几 */
    public int day;
    public String startTime;
    public String endTime;
    /** 时长（分钟） */
    public String duration;
    /** 按日历排课时的日期 */
    public String date;

    /**
     * One constructor serves both weekly and calendar slots, so callers pass both day and date
     * even when only one applies.
     */
    public ArrangeTime(int day, String startTime, String endTime, String duration, String date) {
        this.day = day;
        this.startTime = startTime;
        this.endTime = endTime;
        this.duration = duration;
        this.date = date;
    }
}
