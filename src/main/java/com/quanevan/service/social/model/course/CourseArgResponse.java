/*
 * Extends ServiceResponse with one course detail object.
 */
package com.quanevan.service.social.model.course;

import com.quanevan.service.common.ServiceResponse;

/**
 * 一门课程的详情
 */
public class CourseArgResponse extends ServiceResponse {
    public SCourseArgu courseDetail;
}
