/*
 * Enum with three courseware content kinds, including the combined audioPPT value.
 */
package com.quanevan.service.social.model.agc;

/**
 * 课件内容类型
 */
public enum eCoursewareContentType {
    audio,
    video,
    audioPPT
}
