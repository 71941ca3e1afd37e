/*
 * Read-only contract for one task on the book page: its element, ids, type, lesson and content,
 * the default way to open it, and its done, redo, lock, time and media state.
 */
package com.quanevan.tyty.common.model.bookview;

import com.quanevan.service.common.model.eContentType;
import com.quanevan.service.media.model.eTaskType;
import com.quanevan.tyty.common.model.task.TaskElement;

/**
 * 书页面中的一项任务。
 */
public interface BookViewTask {
    TaskElement getElement();

    String getID();

    String getTitle();

    eTaskType getTaskType();

    String getLessonId();

    String getContentId();

    eContentType getContentType();

    eBVShowType defaultShowType();

    boolean isDone();

    boolean isRedo();

    boolean isLocked();

    boolean isOverdue();

    boolean checkIsStart();

    boolean hasAudio();

    boolean hasVideo();
}
