/*
 * The callback interface for row actions in a homework task list. Each action receives the row's
 * task setting, and most also receive the clicked view and the row position.
 */
package com.quanevan.tyty.inst.ui.homework;

import android.view.View;

import com.quanevan.service.social.model.STaskSetting;

/**
 * 作业任务列表一行上的操作。
 */
public interface TaskItemListener {
    /**
     * The position is the row index in the list that raised the click.
     */
    void onDeleteClick(STaskSetting task, View v, int position);

    void onEditClick(STaskSetting task, View v, int position);

    void onItemClick(STaskSetting task, View v, int position);

    /** 在行内改了任务（如次数）。 */
    void onTaskUpdated(STaskSetting task);

    void onSortClick(STaskSetting task, View v, int position);
}
