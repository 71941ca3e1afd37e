/*
 * Opening modes of a course; seriesCourses, checked by SLecture, is the only value.
 */
package com.quanevan.service.social.model.course;

/**
 * 课程开课方式（系列课即智慧课堂）
 */
public enum eCourseOpenType {
    seriesCourses
}
