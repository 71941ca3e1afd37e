/*
 * The lecture task that the factory builds for series-course content. It behaves exactly like
 * LectureTask.
 */
package com.quanevan.tyty.common.model.bookview.task;

import com.quanevan.tyty.common.model.task.TaskElement;

/**
 * 系列课程（牛津趣读等）中一节课的任务。
 */
public class OxfordTask extends LectureTask {
    public OxfordTask(TaskElement element) {
        super(element);
    }
}
