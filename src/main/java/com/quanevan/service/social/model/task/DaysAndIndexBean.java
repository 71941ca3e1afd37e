/*
 * Plain holder pairing a day index with a day count; it is the list element of DraftAddDaysArgu,
 * and the no-argument constructor leaves both values at zero.
 */
package com.quanevan.service.social.model.task;

public class DaysAndIndexBean {
    private int dayIndex;
    private int days;

    public DaysAndIndexBean() {
    }

    public DaysAndIndexBean(int dayIndex, int days) {
        this.dayIndex = dayIndex;
        this.days = days;
    }

    public int getDayIndex(){
        return dayIndex;
    }
    public int getDays(){
        return days;
    }

    public void setDayIndex(int dayIndex) {
        this.dayIndex = dayIndex;
    }

    public void setDays(int days) {
        this.days = days;
    }
}
