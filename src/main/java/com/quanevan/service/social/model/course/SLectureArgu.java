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
}
