/*
 * Request that records one student's attendance for one lecture: the status, the hours to deduct
 * and a comment.
 */
package com.quanevan.service.social.model.course;

import java.io.Serializable;

/**
 * 点名（请假、出勤、缺勤）提交的内容
 */
public class SLectureLeaveArgu implements Serializable {
    public String lectureId;
    public String studentId;
    public eLectureStatus lectureStatus;
    /** 扣的课时 */
    public String consumePeriod;
    public String comment;
}
