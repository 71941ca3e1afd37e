/*
 * A growing list of task elements of one type. getTaskElements returns the live list, so additions
 * made through it change the count.
 */
package com.quanevan.tyty.common.model.task;

import java.util.ArrayList;
import java.util.List;

/**
 * 一种类型的任务。
 */
public class TaskArray {
    private final List<TaskElement> taskElements = new ArrayList<>();

    public void add(TaskElement element) {
        taskElements.add(element);
    }

    public List<TaskElement> getTaskElements() {
        return taskElements;
    }

    public int getTaskCount() {
        return taskElements.size();
    }
}
