/*
 * Service response carrying one page of SSimpleLesson entries for list screens.
 */
package com.quanevan.service.media.model;

import com.quanevan.service.common.ServiceResponse;

import java.util.List;

/**
 * 一页课文（简要信息）。
 */
public class SimpleLessonResponse extends ServiceResponse {
    public List<SSimpleLesson> simpleLessons;
}
