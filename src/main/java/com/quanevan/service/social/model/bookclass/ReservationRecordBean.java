/*
 * Read-only record of one reservation, exposed only through getters; nothing in the class assigns
 * the private fields. Dates stay as strings, and the status uses eReservationStatus.
 */
package com.quanevan.service.social.model.bookclass;

import com.quanevan.service.user.model.SUser;

import java.io.Serializable;

/**
 * 一条约课记录：哪个学员约了哪个时段，约成后对应的课节
 */
public class ReservationRecordBean implements Serializable {
    private String reservationRecordId;
    private long lectureId;
    private SUser student;
    private String startDate;
    private String endDate;
    private eReservationStatus reservationStatus;

    public String getReservationRecordId() {
        return reservationRecordId;
    }

    /**
     * Unlike the other ids here, the lecture id is a long, so it reads as 0 when never set.
     */
    public long getLectureId() {
        return lectureId;
    }

    public SUser getStudent() {
        return student;
    }

    public String getStartDate() {
        return startDate;
    }

    public String getEndDate() {
        return endDate;
    }

    public eReservationStatus getReservationStatus() {
        return reservationStatus;
    }
}
