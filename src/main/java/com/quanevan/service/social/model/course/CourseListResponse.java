/*
 * Extends ServiceResponse with a list of SCourseArgu course entries.
 */
package com.quanevan.service.social.model.course;

import com.quanevan.service.common.ServiceResponse;

import java.util.List;

/**
 * 课程列表
 */
public class CourseListResponse extends ServiceResponse {
    public List<SCourseArgu> courses;
}
