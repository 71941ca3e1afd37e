/*
 * Carries what is submitted when one student's attendance for a lecture is recorded: the
 * attendance status, the class hours to deduct, any exceeded hours and their handling state, and a
 * note. Every field is private and is reached through a plain getter and setter pair. The hour
 * amounts stay strings, so callers parse them themselves.
 */
package com.quanevan.service.social.model.course;

import java.io.Serializable;

/**
 * 给一个学员点名（课消）时的内容：出勤状态、扣多少课时、备注
 */
public class SConsumePeriod implements Serializable {
    private String lectureId;
    /** 每个学员扣的课时 */
    private String classPeriod;
    /** 这次扣的课时 */
    private String consumePeriod;
    /**
     * Exceeded hours as text; exceedPeriodStatus records their handling state, and that enum
     * defines only unHandle.
     */
    private String exceedPeriod;
    private eExceedPeriodStatus exceedPeriodStatus;
    private eLectureStatus lectureStatus;
    private String recordMessage;
    /**
     * A plain boolean, so it reads false until set.
     */
    private boolean autoConsume;
    /** 是否是机构排的课 */
    private boolean scheduleCourse2School;

    public String getLectureId() {
        return lectureId;
    }

    public void setLectureId(String lectureId) {
        this.lectureId = lectureId;
    }

    public String getClassPeriod() {
        return classPeriod;
    }

    public void setClassPeriod(String classPeriod) {
        this.classPeriod = classPeriod;
    }

    /**
     * Returns the raw string; null or non-numeric text is passed on unchanged, unlike the
     * BigDecimal getters in SUserLecture.
     */
    public String getConsumePeriod() {
        return consumePeriod;
    }

    public void setConsumePeriod(String consumePeriod) {
        this.consumePeriod = consumePeriod;
    }

    public String getExceedPeriod() {
        return exceedPeriod;
    }

    public void setExceedPeriod(String exceedPeriod) {
        this.exceedPeriod = exceedPeriod;
    }

    public eExceedPeriodStatus getExceedPeriodStatus() {
        return exceedPeriodStatus;
    }

    public void setExceedPeriodStatus(eExceedPeriodStatus exceedPeriodStatus) {
        this.exceedPeriodStatus = exceedPeriodStatus;
    }

    public eLectureStatus getLectureStatus() {
        return lectureStatus;
    }

    public void setLectureStatus(eLectureStatus lectureStatus) {
        this.lectureStatus = lectureStatus;
    }

    public String getRecordMessage() {
        return recordMessage;
    }

    public void setRecordMessage(String recordMessage) {
        this.recordMessage = recordMessage;
    }

    public boolean isAutoConsume() {
        return autoConsume;
    }

    public void setAutoConsume(boolean autoConsume) {
        this.autoConsume = autoConsume;
    }

    public boolean isScheduleCourse2School() {
        return scheduleCourse2School;
    }

    public void setScheduleCourse2School(boolean scheduleCourse2School) {
        this.scheduleCourse2School = scheduleCourse2School;
    }
}
