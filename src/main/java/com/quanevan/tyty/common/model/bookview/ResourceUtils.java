package com.quanevan.tyty.common.model.bookview;

import com.quanevan.service.media.model.SElement;

/**
 * 今日作业列表中的一项任务：除了任务本身，还能按另一份元素更新作答。
 */
public interface ResourceUtils extends BookViewTask, TaskDisplayItem {
    /** 是同一个任务（同一 taskId）。 */
    boolean isSameTask(SElement element);

    /** 取另一份元素的作答情况。 */
    void updateAnswer(SElement element);
}
