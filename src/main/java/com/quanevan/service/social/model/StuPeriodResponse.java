/*
 * Response with a student's class hours, nested in a StudentPeriod that holds the still-valid
 * courses and per-course hour records. UserPeriodInfo keeps the remaining hours as an int.
 */
package com.quanevan.service.social.model;

import com.quanevan.service.common.ServiceResponse;
import com.quanevan.service.social.model.course.SCourseArgu;

import java.io.Serializable;
import java.util.List;

/**
 * 学员的课时：按课程的有效课时，以及课时卡等课时记录
 */
public class StuPeriodResponse extends ServiceResponse {
    public StudentPeriod studentPeriod;

    /**
     * Both lists sit inside this nested object, so code reading them must go through studentPeriod
     * first.
     */
    public static class StudentPeriod implements Serializable {
        /** 还有效的课程 */
        public List<SCourseArgu> vaildCourseList;
        /** 课时记录 */
        public List<UserPeriodInfo> userPeriodInfoList;
    }

    /**
     * 一条课时记录
     */
    public static class UserPeriodInfo implements Serializable {
        public String courseId;
        public String courseName;
        /** 剩余课时 */
        public int residueNumber;
    }
}
