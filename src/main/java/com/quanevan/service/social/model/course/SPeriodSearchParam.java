/*
 * Filter for looking up a student's class-hour records by user, by arranged course id or name, and
 * by exceed-hour state. Each field is private with a plain getter and setter, and a field that is
 * never set stays null.
 */
package com.quanevan.service.social.model.course;

import java.io.Serializable;

/**
 * 查询学员课时记录的条件
 */
public class SPeriodSearchParam implements Serializable {
    private String userId;
    private String arrangeCourseId;
    private String arrangeCourseName;
    /**
     * Filter on exceed-hour state; the enum defines only the value unHandle.
     */
    private eExceedPeriodStatus exceedPeriodStatus;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getArrangeCourseId() {
        return arrangeCourseId;
    }

    public void setArrangeCourseId(String arrangeCourseId) {
        this.arrangeCourseId = arrangeCourseId;
    }

    public String getArrangeCourseName() {
        return arrangeCourseName;
    }

    public void setArrangeCourseName(String arrangeCourseName) {
        this.arrangeCourseName = arrangeCourseName;
    }

    public eExceedPeriodStatus getExceedPeriodStatus() {
        return exceedPeriodStatus;
    }

    public void setExceedPeriodStatus(eExceedPeriodStatus exceedPeriodStatus) {
        this.exceedPeriodStatus = exceedPeriodStatus;
    }
}
