/*
 * Holds a course id and an optional book list, both set at construction and never changed. Being
 * Serializable lets it travel as an intent extra, provided the response also serializes.
 */
package com.quanevan.tyty.inst.ui.opw.beans;

import com.quanevan.service.social.model.offlineCourse.CourseBookListResponse;

import java.io.Serializable;

/**
 * 打开课程大纲时带的：课程 id 和已经取到的课程书目（可为 null，由大纲自己去取）。
 */
public class CourseParam implements Serializable {
    private final String courseId;
    private final CourseBookListResponse response;

    public CourseParam(String courseId, CourseBookListResponse response) {
        this.courseId = courseId;
        this.response = response;
    }

    public String getCourseId() {
        return courseId;
    }

    public CourseBookListResponse getResponse() {
        return response;
    }
}
