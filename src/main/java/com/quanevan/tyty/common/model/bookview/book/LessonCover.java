/*
 * Read-only view of a lesson cover row, exposing the lesson id and the cover image URL.
 */
package com.quanevan.tyty.common.model.bookview.book;

import com.quanevan.tyty.common.provider.table.LessonCoverRow;

/**
 * 目录中一篇课文的封面：课文 id 和封面图。
 */
public class LessonCover {
    private final LessonCoverRow row;

    public LessonCover(LessonCoverRow row) {
        this.row = row;
    }

    public String getLessonId() {
        return row.lesson_id;
    }

    public String getCoverUrl() {
        return row.cover_url;
    }
}
