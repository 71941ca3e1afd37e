/*
 * One student's record for one lecture, read through getters. Its hour strings are parsed by a
 * private toDecimal that returns null for empty or bad text. getConsumedPeriod turns that null
 * into zero, while getExceedPeriod passes it through, so callers must check for null.
 */
package com.quanevan.service.social.model.course;

import android.text.TextUtils;

import com.quanevan.service.user.model.SUser;

import java.io.Serializable;
import java.math.BigDecimal;

/**
 * 一个学员在一节课上的情况：出勤状态、扣的课时和超出的课时
 */
public class SUserLecture implements Serializable {
    private SUser user;
    private eLectureStatus lectureStatus;
    /** 是否自动课消 */
    private boolean autoConsume;
    private String consumedPeriod;
    private String exceedPeriod;
    private eExceedPeriodStatus exceedPeriodStatus;
    private String comment;
    /** 课程已结课 */
    public boolean hasCourseEnd;

    public SUser getUser() {
        return user;
    }

    public eLectureStatus getLectureStatus() {
        return lectureStatus;
    }

    public boolean isAutoConsume() {
        return autoConsume;
    }

    /** 扣的课时，没有时为 0 */
    public BigDecimal getConsumedPeriod() {
        BigDecimal value = toDecimal(consumedPeriod);
        // For example, "" and "x" give 0 here, and "0.5" gives 0.5.
        return value != null ? value : BigDecimal.ZERO;
    }

    /** 超出的课时，没有时为 null */
    public BigDecimal getExceedPeriod() {
        // Null means no exceed value was given, which is not the same as an explicit "0".
        return toDecimal(exceedPeriod);
    }

    public eExceedPeriodStatus getExceedPeriodStatus() {
        return exceedPeriodStatus;
    }

    /** 点名时的备注 */
    public String getComment() {
        return comment;
    }

    private static BigDecimal toDecimal(String value) {
        if (TextUtils.isEmpty(value)) {
            return null;
        }
        try {
            return new BigDecimal(value.trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }
}
