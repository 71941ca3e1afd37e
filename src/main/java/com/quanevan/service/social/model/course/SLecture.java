/*
 * Represents one lecture of a course, with its type, status, group, teacher, times, attendance
 * counts and hour figures as public fields. Two checks report whether it belongs to a series
 * course or came from a reservation. The private toDecimal turns the hour strings into BigDecimal
 * and maps empty or unparsable text to zero, so these getters never return null.
 */
package com.quanevan.service.social.model.course;

import android.text.TextUtils;

import com.quanevan.service.social.model.bookclass.eArrangeCourseSourseType;
import com.quanevan.service.user.model.SUser;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.List;

/**
 * 一节课（课节）
 */
public class SLecture implements Serializable {
    public long id;
    public String title;
    public String courseId;
    public String courseTitle;
    /** 系列课来源的课程 */
    public String sourceCourseId;
    /** 课程中的第几课 */
    public String lessonIndex;
    public eLectureType lectureType;
    public eLectureStatus lectureStatus;
    /** 当前用户（学员）在这节课的状态 */
    public eLectureStatus lectureUserStatus;
    public eAssignType assignType;
    public eCourseOpenType openType;
    public eArrangeCourseSourseType arrangeCourseSourseType;
    public eLiveLectureType liveLectureType;
    public eClassColorType classColorType;
    public eClassLayoutType classLayoutType;
    public String groupId;
    public String groupName;
    /** 公开课关联的班级 */
    public List<String> groupIds;
    public SUser teacher;
    public SUser assistant;
    public String startDateTime;
    public String startTime;
    public String endTime;
    /** 学员人数 */
    public int sdutentNumber;
    /** 出勤人数 */
    public int attendanceNumber;
    /** 每个学员扣的课时 */
    public String classPeriod;
    /** 这节课一共扣的课时 */
    public String totalClassPeriod;
    /** 是否有赠送课时 */
    public boolean hasGratis;
    /** 约课的学员 */
    private List<SUser> reservationStudents;

    public eCourseOpenType getOpenType() {
        return openType;
    }

    /** 系列课（智慧课堂）的课节 */
    public boolean isSeriesCourses() {
        // Compares with ==, so a null openType gives false.
        return openType == eCourseOpenType.seriesCourses;
    }

    /** 约课产生的课节 */
    public boolean isReservationForTimeTable() {
        return arrangeCourseSourseType == eArrangeCourseSourseType.reservation;
    }

    public List<SUser> getReservationStudents() {
        return reservationStudents;
    }

    /**
     * Parses on every call. For example, null, "" and "abc" all give 0, and " 1.5 " gives 1.5.
     */
    public BigDecimal getClassPeriod() {
        return toDecimal(classPeriod);
    }

    /** 总课时，去掉小数末尾的 0，例如 "2.50" 显示为 "2.5" */
    public String getTotalClassPeriodWithoutZero() {
        BigDecimal total = toDecimal(totalClassPeriod);
        // Zero is returned as "0" directly, so a value such as "0.00" always shows as "0" whatever
        // stripTrailingZeros does with zero.
        if (total.signum() == 0) {
            return "0";
        }
        // toPlainString avoids exponent form: "100" strips to 1E+2, and toPlainString prints it
        // back as "100".
        return total.stripTrailingZeros().toPlainString();
    }

    private static BigDecimal toDecimal(String value) {
        if (TextUtils.isEmpty(value)) {
            return BigDecimal.ZERO;
        }
        try {
            // Trimming lets padded text such as " 2 " parse; any other bad text falls to the catch
            // and gives zero.
            return new BigDecimal(value.trim());
        } catch (NumberFormatException e) {
            return BigDecimal.ZERO;
        }
    }
}
