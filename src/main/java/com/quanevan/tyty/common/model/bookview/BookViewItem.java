/*
 * Read-only view of what the book page shows, either a book or a day's homework. It exposes task
 * groups by index, with getGroupCount giving how many there are, plus the title, media URLs, book
 * and view type, lock state, paid type, voice assessment and sharing user.
 */
package com.quanevan.tyty.common.model.bookview;

import com.quanevan.service.media.model.eVoiceAssessType;
import com.quanevan.service.social.model.eBookType;
import com.quanevan.tyty.common.model.bookview.task.TaskGroup;

/**
 * 书页面显示的内容：一本书或一天的作业，分成若干组任务。
 */
public interface BookViewItem {
    int getGroupCount();

    TaskGroup getTaskGroup(int groupIndex);

    String getTitle();

    String getExamUrl();

    String getAudioUrl();

    eBookType getBookType();

    eBookViewType getViewType();

    boolean isLocked();

    String getPaidBookType();

    eVoiceAssessType getVoiceAssess();

    String getShareUser();
}
