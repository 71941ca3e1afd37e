/*
 * Course types; isLive is true only for one_to_one_live, one_to_many_live and public_course, and
 * false for all, offline and smartClassroom.
 */
package com.quanevan.service.social.model.course;

/**
 * 课程类型
 */
public enum eLectureType {
    all,
    offline,
    one_to_one_live,
    one_to_many_live,
    public_course,
    smartClassroom;

    /** 是否是直播课 */
    public boolean isLive() {
        return this == one_to_one_live || this == one_to_many_live || this == public_course;
    }
}
