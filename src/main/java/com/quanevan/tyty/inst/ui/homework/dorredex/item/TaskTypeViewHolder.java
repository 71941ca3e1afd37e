/*
 * Binds one task-type tab with its title. The selected state is shown both as the view's selected
 * flag and as the text color: blue when selected, grey otherwise.
 */
package com.quanevan.tyty.inst.ui.homework.dorredex.item;

import android.view.ViewGroup;
import android.widget.TextView;

import com.quanevan.tyty.common.ui.base.ViewHolderBase;
import com.quanevan.tyty.inst.R;

import tasktype.TaskTypeAdapter;

/**
 * 任务编辑页上方的一个任务类型标签，选中的高亮。
 */
public class TaskTypeViewHolder extends ViewHolderBase {
    private final TextView titleText;

    public TaskTypeViewHolder(ViewGroup parent) {
        super(R.layout.area_g1_tab_item, parent, 0);
        titleText = (TextView) itemView.findViewById(R.id.g1_tab_text);
    }

    public void bind(TaskTypeAdapter.TaskTypeItem item, boolean selected) {
        titleText.setText(item.title);
        titleText.setSelected(selected);
        // The color is set on every bind, so a recycled holder never keeps an old highlight.
        titleText.setTextColor(selected ? 0xFF1565C0 : 0xFF555555);
    }
}
