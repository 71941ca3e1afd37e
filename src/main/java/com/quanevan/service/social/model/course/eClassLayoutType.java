/*
 * Five layouts for the view of a one-to-many live classroom.
 */
package com.quanevan.service.social.model.course;

/**
 * 一对多直播课堂布局
 */
public enum eClassLayoutType {
    top,
    list,
    speaker,
    around,
    video
}
