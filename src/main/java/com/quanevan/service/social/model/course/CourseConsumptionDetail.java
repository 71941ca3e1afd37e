/*
 * Read-only view of one student's attendance and hour deduction for a lecture, together with the
 * orders the hours were taken from. The fields are private and read only through getters. The raw
 * status string is kept as it is, and getLectureStatus turns it into an eLectureStatus without
 * throwing. Each OrderInfoListDTO holds consumed and remaining hours as strings and the goods type
 * as an eGoodsSourceType.
 */
package com.quanevan.service.social.model.course;

import android.text.TextUtils;

import com.quanevan.service.order.model.eGoodsSourceType;

import java.io.Serializable;
import java.util.List;

/**
 * 一个学员一节课的点名（课消）详情，以及这次扣课时用到的订单
 */
public class CourseConsumptionDetail implements Serializable {
    private String nickname;
    private String nicknameNote;
    /** 出勤状态（eLectureStatus 的名字） */
    private String classStatus;
    private String teacherName;
    private String courseStartDateTime;
    private String courseEndDateTime;
    /** 点名的老师 */
    private String operatorName;
    private String operateDateTime;
    private String comment;
    private List<OrderInfoListDTO> orderInfoList;

    /** 有备注名用备注名，否则昵称 */
    public String getShowName() {
        // A note of "" counts as missing and falls back to nickname, which is returned even when
        // it is null.
        return !TextUtils.isEmpty(nicknameNote) ? nicknameNote : nickname;
    }

    /**
     * Returns the raw text unchanged; use getLectureStatus for the enum.
     */
    public String getClassStatus() {
        return classStatus;
    }

    /** 出勤状态；没有或不认识时为 null */
    public eLectureStatus getLectureStatus() {
        // An empty or null string returns null here instead of reaching valueOf.
        if (TextUtils.isEmpty(classStatus)) {
            return null;
        }
        // valueOf needs the exact constant name, so a value that differs only in case also ends in
        // the catch and gives null.
        try {
            return eLectureStatus.valueOf(classStatus);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    public String getTeacherName() {
        return teacherName;
    }

    public String getCourseStartDateTime() {
        return courseStartDateTime;
    }

    public String getCourseEndDateTime() {
        return courseEndDateTime;
    }

    public String getOperatorName() {
        return operatorName;
    }

    public String getOperateDateTime() {
        return operateDateTime;
    }

    public String getComment() {
        return comment;
    }

    /**
     * Returns the stored list itself, not a copy.
     */
    public List<OrderInfoListDTO> getOrderInfoList() {
        return orderInfoList;
    }

    /**
     * 扣课时用到的一笔订单：哪个课程（或课时卡），扣了多少，还剩多少
     */
    public static class OrderInfoListDTO implements Serializable {
        private String courseName;
        private eGoodsSourceType courseGoodsType;
        private String consumePeriod;
        private String residuePeriod;

        public String getCourseName() {
            return courseName;
        }

        public eGoodsSourceType getCourseGoodsType() {
            return courseGoodsType;
        }

        public String getConsumePeriod() {
            return consumePeriod;
        }

        public String getResiduePeriod() {
            return residuePeriod;
        }
    }
}
