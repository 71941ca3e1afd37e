/*
 * Exam papers in today's homework list, as a PaperTask that only passes the element on and adds
 * nothing else.
 */
package com.quanevan.tyty.common.model.bookview.task;

import com.quanevan.tyty.common.model.task.TaskElement;

/**
 * 今日作业列表中的试卷任务。
 */
public class ExaminationPaperTask extends PaperTask {
    public ExaminationPaperTask(TaskElement element) {
        super(element);
    }
}
