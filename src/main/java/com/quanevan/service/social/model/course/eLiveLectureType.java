/*
 * How a live lecture is entered: to teach it or to patrol it.
 */
package com.quanevan.service.social.model.course;

/**
 * 直播课节的进入方式：上课或巡课
 */
public enum eLiveLectureType {
    teacherLecture,
    patrolLecture
}
