/*
 * Binds a draggable list of task entries for one day, where each entry is drawn either as a
 * heading row with its header text or as a task row. What a task row shows depends on three flags:
 * editable and completeCountMode on the adapter, and isBatchDel on each entry. Sort, edit, delete
 * and row taps go to the TaskItemListener with the entry's stored position. Tapping the count
 * cycles the task's count, refreshes the list and reports the change.
 */
package com.quanevan.tyty.inst.ui.homework.adapter;

import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseItemDraggableAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.quanevan.common.UI.activity.BaseActivity;
import com.quanevan.service.social.model.STaskSetting;
import com.quanevan.service.social.model.eDorredexType;
import com.quanevan.tyty.inst.R;
import com.quanevan.tyty.inst.ui.homework.TaskItemListener;
import com.quanevan.tyty.inst.ui.homework.TaskLabelProvider;
import com.quanevan.tyty.inst.ui.homework.model.TaskSettingEntry;
import com.quanevan.tyty.inst.ui.user.mine.WebNoTitleActivity;

import java.util.List;

import resources.ResourceUtil;

/**
 * 按天编辑打卡时一天的任务列表：书名标题行和任务行。任务行可拖动排序；可编辑时显示编辑、
 * 删除、排序；“完成次数”模式下显示每个任务要做几次；批量删除时显示勾选框。
 */
public class EditTaskAdapter_H extends BaseItemDraggableAdapter<TaskSettingEntry, BaseViewHolder> {
    private final BaseActivity activity;
    private final eDorredexType dorredexType;
    private final String dorredexModel;
    private final TaskItemListener listener;
    /**
     * Supplies the type label that prefixes each task title.
     */
    private final TaskLabelProvider labels = new TaskLabelProvider();
    /**
     * Defaults to true. setEditable does not refresh the list, so a change shows up only when rows
     * are next bound.
     */
    private boolean editable = true;
    private boolean completeCountMode;

    public EditTaskAdapter_H(BaseActivity activity, List<TaskSettingEntry> data, eDorredexType dorredexType, String dorredexModel,
                             TaskItemListener listener) {
        super(R.layout.area_g1_edit_task_item, data);
        this.activity = activity;
        this.dorredexType = dorredexType;
        this.dorredexModel = dorredexModel;
        this.listener = listener;
    }

    public void setEditable(boolean editable) {
        this.editable = editable;
    }

    /** 显示各任务要完成的次数。 */
    public void setCompleteCountMode(boolean completeCountMode) {
        this.completeCountMode = completeCountMode;
        // A full refresh is needed because this flag changes the controls on every task row.
        notifyDataSetChanged();
    }

    /** 打开练习题、试卷任务的内容。 */
    public void openExam(STaskSetting task) {
        // Does nothing when the task has no openUrl.
        if (!TextUtils.isEmpty(task.openUrl)) {
            WebNoTitleActivity.start(activity, task.openUrl);
        }
    }

    @Override
    protected void convert(BaseViewHolder helper, TaskSettingEntry entry) {
        TextView title = helper.getView(R.id.g1_task_row_title);
        View count = helper.getView(R.id.g1_task_row_count);
        View sort = helper.getView(R.id.g1_task_row_sort);
        View edit = helper.getView(R.id.g1_task_row_edit);
        View delete = helper.getView(R.id.g1_task_row_delete);
        CheckBox check = helper.getView(R.id.g1_task_check);
        // An entry without a task is drawn as a heading too, so the task-row code below never sees
        // a null task.
        if (entry.isHeader || entry.t == null) {
            title.setText(entry.header);
            // Heading rows hide every task control and drop the row click, because a recycled view
            // may still carry them from a task row.
            for (View v : new View[]{count, sort, edit, delete, check}) {
                v.setVisibility(View.GONE);
            }
            helper.itemView.setOnClickListener(null);
            return;
        }
        STaskSetting task = entry.t;
        // Callbacks receive the position stored on the entry rather than the holder's adapter
        // position.
        int position = entry.position;
        // Falls back to the media title when the task title is empty; if both are missing, only
        // the label shows.
        String name = !TextUtils.isEmpty(task.taskTitle) ? task.taskTitle : task.mediaTitle;
        title.setText(labels.getLabel(task.taskType) + "  " + (name == null ? "" : name));
        // The count cell shows only in count mode, and a count of 0 or less is displayed as 1.
        count.setVisibility(completeCountMode ? View.VISIBLE : View.GONE);
        ((TextView) count).setText(String.format(ResourceUtil.getString(R.string.g1_task_count), Math.max(1, task.taskCount)));
        check.setVisibility(entry.isBatchDel ? View.VISIBLE : View.GONE);
        check.setChecked(task.isSelectedDel);
        // Sort, edit and delete appear only when the list is editable, the entry is not in batch
        // delete, and count mode is off.
        boolean showActions = editable && !entry.isBatchDel && !completeCountMode;
        sort.setVisibility(showActions ? View.VISIBLE : View.GONE);
        edit.setVisibility(showActions ? View.VISIBLE : View.GONE);
        delete.setVisibility(showActions ? View.VISIBLE : View.GONE);
        sort.setOnClickListener(v -> listener.onSortClick(task, v, position));
        edit.setOnClickListener(v -> listener.onEditClick(task, v, position));
        delete.setOnClickListener(v -> listener.onDeleteClick(task, v, position));
        count.setOnClickListener(v -> {
            // The count cycles from 1 to 10 and back: 3 becomes 4, 10 becomes 1, and 0 (shown as
            // 1) becomes 2.
            task.taskCount = task.taskCount >= 10 ? 1 : Math.max(1, task.taskCount) + 1;
            // The whole list refreshes before the listener is told of the new count.
            notifyDataSetChanged();
            listener.onTaskUpdated(task);
        });
        helper.itemView.setOnClickListener(v -> listener.onItemClick(task, v, position));
    }
}
