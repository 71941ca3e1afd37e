/*
 * Read-only view of a teacher's reservation day. Nothing in the class assigns the private fields.
 */
package com.quanevan.service.social.model.bookclass;

import com.quanevan.service.user.model.SUser;

import java.io.Serializable;
import java.util.List;

/**
 * 老师某一天的约课安排：开放预约的全部时段
 */
public class ReservationDetailBean implements Serializable {
    private String reservationId;
    private SUser teacher;
    private List<ReserveCourseTime> allReserveTimes;

    public String getReservationId() {
        return reservationId;
    }

    public SUser getTeacher() {
        return teacher;
    }

    /**
     * Returns the stored list itself, so changes made through it affect this bean.
     */
    public List<ReserveCourseTime> getAllReserveTimes() {
        return allReserveTimes;
    }
}
