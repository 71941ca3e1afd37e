/*
 * One assignment task for a student. When assignments are fetched by day, elements holds all tasks
 * of that day.
 */
package com.quanevan.service.social.model;

import com.quanevan.service.media.model.SElement;

import java.util.List;

/**
 * 布置给学员的一项作业任务；按天取作业时，elements 是这一天的全部任务
 */
public class SAssignment extends SElement {
    public String date;
    public List<SElement> elements;
}
