/*
 * Enum with two values for filtering arranged courses by source.
 */
package com.quanevan.service.social.model.bookclass;

/**
 * 排课来源：全部或约课
 */
public enum eArrangeCourseSourseType {
    all,
    reservation
}
