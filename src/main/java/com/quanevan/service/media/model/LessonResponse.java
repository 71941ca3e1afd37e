/*
 * Service response adding the full SLesson records of the requested lessons.
 */
package com.quanevan.service.media.model;

import com.quanevan.service.common.ServiceResponse;

import java.util.List;

/**
 * 返回课文的完整内容。
 */
public class LessonResponse extends ServiceResponse {
    public List<SLesson> lessons;
}
