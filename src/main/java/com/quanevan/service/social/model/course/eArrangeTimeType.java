/*
 * Ways lecture times can be arranged; calendar is the only value.
 */
package com.quanevan.service.social.model.course;

/**
 * 排课时间方式（按日历等）
 */
public enum eArrangeTimeType {
    calendar
}
