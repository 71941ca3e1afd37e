/*
 * Describes one course that hours can be charged against, with its price options as nested
 * CoursePrice entries. The outer class implements IClassHourCommodity and CoursePrice implements
 * IClassHourCommodityPrice, so code written against those interfaces can take either.
 */
package com.quanevan.service.social.model.course;

import java.io.Serializable;
import java.util.List;

/**
 * 一门课程（及其收费方式）
 */
public class SCourseArgu implements IClassHourCommodity, Serializable {
    public String id;
    public String title;
    /** 课程的总课节数 */
    public int number;
    public eLectureType lectureType;
    public eArrangeTimeType arrangeTimeType;
    /** 课程是否可以使用（未下架、未过期） */
    public boolean canUse;
    public List<CoursePrice> coursePrices;
    /** 学员在这门课程上的剩余课时记录 */
    public List<String> residueNumberList;

    /** 课程的上课类型，按类型筛选课程时用 */
    public eLectureType getLoadLectureType() {
        return lectureType;
    }

    public boolean isCanUse() {
        return canUse;
    }

    /**
     * 课程的一种收费方式：多少课时多少钱
     */
    public static class CoursePrice implements IClassHourCommodityPrice, Serializable {
        public String id;
        /**
         * Hours and price are both strings, so each stays exactly as received.
         */
        public String classHour;
        public String price;
    }
}
