/*
 * Holds one open time slot. The start and end come from serialized data, while timeType is
 * transient local state that is set through setTimeType and not kept across serialization.
 */
package com.quanevan.service.social.model.bookclass;

import java.io.Serializable;

/**
 * 老师开放预约的一个时段。timeType 在本地按老师的课表和已有预约算出。
 */
public class ReserveCourseTime implements Serializable {
    private String startTime;
    private String endTime;
    /**
     * Transient, so Java deserialization leaves it null instead of DEFAULT.
     */
    private transient eTimeType timeType = eTimeType.DEFAULT;

    public String getStartTime() {
        return startTime;
    }

    public String getEndTime() {
        return endTime;
    }

    /**
     * The field can be null after deserialization or after setTimeType(null), so the getter maps
     * null to DEFAULT.
     */
    public eTimeType getTimeType() {
        return timeType != null ? timeType : eTimeType.DEFAULT;
    }

    public void setTimeType(eTimeType timeType) {
        this.timeType = timeType;
    }

    /**
     * 时段能否预约
     */
    public enum eTimeType {
        /** 可以预约 */
        DEFAULT,
        /** 已过期 */
        EXPIRED,
        /** 还没开放预约 */
        NOT_OPEN,
        /** 和老师的课冲突 */
        CONFLICT,
        /** 自己已预约 */
        MYSELF,
        /** 别人已预约 */
        OTHER,
        ERROR
    }
}
