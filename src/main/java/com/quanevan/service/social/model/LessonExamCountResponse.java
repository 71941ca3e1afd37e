/*
 * Response with the number of tests, or videos, in one lesson.
 */
package com.quanevan.service.social.model;

import com.quanevan.service.common.ServiceResponse;

/**
 * 一课中测评（或视频）的数量
 */
public class LessonExamCountResponse extends ServiceResponse {
    public int examCount;
}
