/*
 * Request that adds lectures to an arranged course, with the teacher, title, recording choice and
 * an array of time slots.
 */
package com.quanevan.service.social.model.course;

import java.io.Serializable;

/**
 * 给排好的课程添加课节
 */
public class SLectureArgu implements Serializable {
    public String arrangeCourseId;
    public String teacherId;
    public String title;
    public boolean needRecord;
    public ArrangeTime[] arrangeTimes;
    /** 重新排课时选的课程类型；空时用课程的 */
    public eLectureType lectureType;
}
