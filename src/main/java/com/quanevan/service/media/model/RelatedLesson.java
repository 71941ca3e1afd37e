package com.quanevan.service.media.model;

/**
 * 与一篇课文关联的课文（如讲解视频）。
 */
public class RelatedLesson extends SSimpleLesson {
}
