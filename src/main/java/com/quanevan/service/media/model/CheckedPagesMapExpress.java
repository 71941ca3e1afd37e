/*
 * Serializable wrapper that lets one screen hand a whole page selection to another, keyed by
 * lesson id with the chosen LessonAssets pages as values.
 */
package com.quanevan.service.media.model;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

/**
 * 选中的页面：课文 id 对应它选中的页面。用于在页面间传递。
 */
public class CheckedPagesMapExpress implements Serializable {
    /**
     * Kept by reference, not copied, so edits made through getMap also change the caller's map.
     */
    private final Map<String, List<LessonAssets>> map;

    public CheckedPagesMapExpress(Map<String, List<LessonAssets>> map) {
        this.map = map;
    }

    public Map<String, List<LessonAssets>> getMap() {
        return map;
    }
}
