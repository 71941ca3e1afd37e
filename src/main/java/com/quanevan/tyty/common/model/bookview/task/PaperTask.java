/*
 * An ExamTask subtype for papers that only passes the element on, so every completion rule comes
 * from ExamTask.
 */
package com.quanevan.tyty.common.model.bookview.task;

import com.quanevan.tyty.common.model.task.TaskElement;

/**
 * 做一份试卷的任务：与测评任务一样，做完即完成。
 */
public class PaperTask extends ExamTask {
    public PaperTask(TaskElement element) {
        super(element);
    }
}
