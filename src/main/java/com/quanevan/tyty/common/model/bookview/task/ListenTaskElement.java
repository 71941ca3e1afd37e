/*
 * The listen task that the factory builds for listen tasks. It adds no behaviour to ListenTask.
 */
package com.quanevan.tyty.common.model.bookview.task;

import com.quanevan.tyty.common.model.task.TaskElement;

/**
 * 今日作业列表中的听力任务。
 */
public class ListenTaskElement extends ListenTask {
    public ListenTaskElement(TaskElement element) {
        super(element);
    }
}
