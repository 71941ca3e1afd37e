/*
 * Holds a day number and whether that day has a task; hasTask starts false.
 */
package com.quanevan.tyty.qpinst.ui.task;

/**
 * 系列作业的一天：第几天（从 1 起），这天有没有任务。
 */
public class TaskItem {
    public int day;
    public boolean hasTask;

    public TaskItem(int day) {
        this.day = day;
    }
}
