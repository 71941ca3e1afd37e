/*
 * Service response whose one integer field, available, holds the remaining minutes.
 */
package com.quanevan.service.social.model.course;

import com.quanevan.service.common.ServiceResponse;

/**
 * 机构剩余的直播时长（分钟）
 */
public class SurplusCourseLessonResponse extends ServiceResponse {
    public int available;
}
