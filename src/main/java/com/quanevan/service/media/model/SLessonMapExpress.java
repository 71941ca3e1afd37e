/*
 * Serializable wrapper passing chosen lessons between screens; the LinkedHashMap keeps their
 * insertion order when iterated.
 */
package com.quanevan.service.media.model;

import java.io.Serializable;
import java.util.LinkedHashMap;

/**
 * 选中的课文，按选择顺序：课文 id 对应课文。用于在页面间传递。
 */
public class SLessonMapExpress implements Serializable {
    /**
     * Kept by reference, so edits made through getMap reach the caller's map.
     */
    private final LinkedHashMap<String, SSimpleLesson> map;

    public SLessonMapExpress(LinkedHashMap<String, SSimpleLesson> map) {
        this.map = map;
    }

    public LinkedHashMap<String, SSimpleLesson> getMap() {
        return map;
    }
}
