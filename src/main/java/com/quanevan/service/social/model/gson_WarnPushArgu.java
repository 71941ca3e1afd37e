/*
 * Request for sending renewal reminders: one message text shared by all, and a list of students.
 * Each student entry holds their course, remaining hours and days as strings, the goods source
 * type, and whether a reminder was already sent today.
 */
package com.quanevan.service.social.model;

import com.quanevan.service.order.model.eGoodsSourceType;

import java.io.Serializable;
import java.util.List;

/**
 * 给课时不足的学员发续费提醒时提交的内容
 */
public class gson_WarnPushArgu implements Serializable {
    public List<SWarnPushUser> users;
    /** 发给学员的提醒文字 */
    public String content;

    /**
     * 一个被提醒的学员和他的课程
     */
    public static class SWarnPushUser implements Serializable {
        public String userId;
        public String userName;
        /** 剩余课时 */
        public String available;
        /** 剩余天数 */
        public String remainDays;
        public String courseId;
        public String courseTitle;
        public String buyCourseType;
        public eGoodsSourceType courseGoodsType;
        public boolean hasRemindedToday;
    }
}
