/*
 * Immutable holder for the downloaded lesson that a task's download delivers.
 */
package com.quanevan.tyty.common.model.bookview;

import com.quanevan.tyty.common.model.bookview.book.Lesson;

/**
 * 任务要学的内容：下载到本机的课文。
 */
public class StoryContent {
    public final Lesson lesson;

    public StoryContent(Lesson lesson) {
        this.lesson = lesson;
    }
}
