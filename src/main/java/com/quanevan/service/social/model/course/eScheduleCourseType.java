/*
 * Course scheduling mode: Regular weekly repeat, or by Calendar.
 */
package com.quanevan.service.social.model.course;

/**
 * 排课方式：按周循环或按日历
 */
public enum eScheduleCourseType {
    Regular,
    Calendar
}
