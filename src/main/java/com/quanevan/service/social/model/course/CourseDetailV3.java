/*
 * Response with a course detail, readable either from the public field or through its getter.
 */
package com.quanevan.service.social.model.course;

import com.quanevan.service.common.ServiceResponse;

/**
 * 课节所属课程的详情
 */
public class CourseDetailV3 extends ServiceResponse {
    public SCourseArgu courseDetail;

    public SCourseArgu getCourseDetail() {
        return courseDetail;
    }
}
