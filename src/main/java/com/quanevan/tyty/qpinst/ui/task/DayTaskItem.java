/*
 * A TaskItem for the assign overview, built from its day alone.
 */
package com.quanevan.tyty.qpinst.ui.task;

/**
 * 布置总览里的一天：第几天（从 1 起），这天有没有任务。
 */
public class DayTaskItem extends TaskItem {
    public DayTaskItem(int day) {
        super(day);
    }
}
