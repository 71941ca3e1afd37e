/*
 * Parameter holder for a course-detail request. The constructor fills all six private fields at
 * once, and each field has a plain getter and setter.
 */
package com.quanevan.service.social.model.course;

/**
 * 获取课程详情需要的参数
 */

public class LectureDetailParams {

    /**
     * 发课id
     */
    private String groupId;

    /**
     * 源id
     */
    private long lectureId;

    /**
     * 任务类型
     */
    private eLectureType lectureType;

    private eAssignType assignType;
    /**
     * 起始时间
     */
    private String startDate;
    /**
     * 结束时间
     */
    private String endDate;


    /**
     * Stores its arguments without checks, so null values pass through. The start and end dates
     * stay as strings that are never parsed or compared, and nothing ensures that startDate comes
     * before endDate.
     */
    public LectureDetailParams(String groupId, long lectureId, eLectureType lectureType, eAssignType assignType, String startDate, String endDate) {
        this.groupId = groupId;
        this.lectureId = lectureId;
        this.lectureType = lectureType;
        this.assignType = assignType;
        this.startDate = startDate;
        this.endDate = endDate;
    }

    public eAssignType getAssignType() {
        return assignType;
    }

    public String getEndDate() {
        return endDate;
    }

    public String getGroupId() {
        return groupId;
    }

    public long getLectureId() {
        return lectureId;
    }

    public eLectureType getLectureType() {
        return lectureType;
    }

    public String getStartDate() {
        return startDate;
    }

    public void setAssignType(eAssignType assignType) {
        this.assignType = assignType;
    }

    public void setEndDate(String endDate) {
        this.endDate = endDate;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public void setLectureId(long lectureId) {
        this.lectureId = lectureId;
    }

    public void setLectureType(eLectureType lectureType) {
        this.lectureType = lectureType;
    }

    public void setStartDate(String startDate) {
        this.startDate = startDate;
    }
}
