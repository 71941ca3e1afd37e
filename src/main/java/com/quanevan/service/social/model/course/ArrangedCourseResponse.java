/*
 * Response holding an arranged course and the lecture total that goes with its page.
 */
package com.quanevan.service.social.model.course;

import com.quanevan.service.common.ServiceResponse;

/**
 * 排好的课程和它的一页课节
 */
public class ArrangedCourseResponse extends ServiceResponse {
    public SArrangedCourse course;
    /** 课节总数 */
    public int total;
}
