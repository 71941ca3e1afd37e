/*
 * Service response listing RelatedLesson entries, which carry the same fields as SSimpleLesson.
 */
package com.quanevan.service.media.model;

import com.quanevan.service.common.ServiceResponse;

import java.util.ArrayList;

/**
 * 一篇课文的关联课文。
 */
public class RelatedLessonResponse extends ServiceResponse {
    public ArrayList<RelatedLesson> lessons;
}
