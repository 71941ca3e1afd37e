/*
 * Marks one calendar day. The fields have getters but no setters or constructor, so nothing in
 * this class assigns them.
 */
package com.quanevan.service.social.model.bookclass;

import java.io.Serializable;

/**
 * 约课日历上有预约（或可约时段）的一天，以及这天第一个时段的开始时间
 */
public class BCRedDot implements Serializable {
    private String date;
    private String firstStartTime;

    public String getDate() {
        return date;
    }

    /** "yyyy-MM-dd HH:mm:ss" */
    public String getFirstStartTime() {
        return firstStartTime;
    }
}
