/*
 * Holds a task type, an optional title, its tasks in insertion order and a set of marked lesson
 * ids. Marked lessons keep the order in which they were first marked, a lesson marked twice is
 * stored once, and null ids are ignored. getElements returns the live list, so changes made
 * through it affect the group.
 */
package com.quanevan.tyty.common.model.bookview.task;

import com.quanevan.service.media.model.eTaskType;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * 一组同类型的任务（或 all 类型的全部任务），以及其中被标记（要处理）的课文。
 */
public class TaskGroup {
    private final eTaskType taskType;
    private String title;
    private final List<BaseTaskElement> elements = new ArrayList<>();
    private final Set<String> markedLessons = new LinkedHashSet<>();

    public TaskGroup(eTaskType taskType) {
        this.taskType = taskType;
    }

    public eTaskType getTaskType() {
        return taskType;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void addElement(BaseTaskElement element) {
        elements.add(element);
    }

    public List<BaseTaskElement> getElements() {
        return elements;
    }

    /** 标记一篇课文（未完成、过期或热门）。 */
    public void markLesson(String lessonId) {
        if (lessonId != null) {
            markedLessons.add(lessonId);
        }
    }
}
