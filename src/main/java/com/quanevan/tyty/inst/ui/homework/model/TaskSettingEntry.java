/*
 * One row model with two shapes, chosen by the constructor. The header constructor leaves t null
 * and position -1; the task constructor leaves header null and isHeader false. Only isBatchDel can
 * change after construction.
 */
package com.quanevan.tyty.inst.ui.homework.model;

import com.quanevan.service.social.model.STaskSetting;

/**
 * 编辑作业任务列表中的一行：书名标题行，或一个任务。
 */
public class TaskSettingEntry {
    public final boolean isHeader;
    /** 标题行的文字 */
    public final String header;
    /** 任务行的任务 */
    public final STaskSetting t;
    /** 任务在列表中的位置 */
    public final int position;
    /** 列表显示全部类型 */
    public final boolean showAllTypes;
    /** 批量删除模式（进出批量模式时由 presenter 改） */
    public boolean isBatchDel;

    public TaskSettingEntry(boolean isHeader, String header, boolean showAllTypes) {
        this.isHeader = isHeader;
        this.header = header;
        this.t = null;
        this.position = -1;
        this.showAllTypes = showAllTypes;
        // Header rows always start outside batch-delete mode.
        this.isBatchDel = false;
    }

    public TaskSettingEntry(STaskSetting setting, int position, boolean showAllTypes, boolean isBatchDel) {
        this.isHeader = false;
        this.header = null;
        this.t = setting;
        this.position = position;
        this.showAllTypes = showAllTypes;
        this.isBatchDel = isBatchDel;
    }
}
