/*
 * Binds one row per AssignmentItem: a rank, the nickname, and one cell per element of the item's
 * group showing the task status name or "-". Cell widths follow itemWidths, which lets the columns
 * line up with the title row. Until widths are known, the cells share the row equally by weight.
 */
package com.quanevan.tyty.inst.ui.adapter;

import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.quanevan.service.media.model.SElement;
import com.quanevan.tyty.inst.R;

import java.util.List;

import assignment.AssignmentItem;

/**
 * 作业检查表右侧的内容：一行一个学员的作业（序号、学员），每列是一个任务的完成状态。
 */
public class CheckHomeworkRightNewAdapter extends BaseQuickAdapter<AssignmentItem, BaseViewHolder> {

    /** The title widths (MultDirectionView's); empty until they are known. */
    public List<Integer> itemWidths = new java.util.ArrayList<>();

    public CheckHomeworkRightNewAdapter(List<AssignmentItem> data) {
        super(R.layout.area_g1_check_row, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, AssignmentItem item) {
        // The rank is the 1-based position found by indexOf, that is by equals, so an item equal
        // to an earlier one shows that earlier rank.
        helper.setText(R.id.g1_row_rank, String.valueOf(getData().indexOf(item) + 1));
        helper.setText(R.id.g1_row_name, item.nickname);
        LinearLayout cells = helper.getView(R.id.g1_row_cells);
        // A recycled holder still has the previous row's cells, so they are cleared before this
        // row's cells are added.
        cells.removeAllViews();
        for (SElement element : item.group.elements) {
            TextView cell = new TextView(cells.getContext());
            cell.setGravity(Gravity.CENTER);
            cell.setText(element.taskStatus != null ? element.taskStatus.name() : "-");
            // Each cell as wide as the title above it (after the title's 1px divider), once the title widths are known.
            int i = cells.getChildCount();
            // i is the child count before adding, so it is this cell's column. With itemWidths
            // [120, 80] and three elements, the cells get 120 px and 80 px, and the third takes
            // the remaining space by weight 1.
            LinearLayout.LayoutParams lp = i < itemWidths.size() ? new LinearLayout.LayoutParams(itemWidths.get(i), ViewGroup.LayoutParams.MATCH_PARENT)
                    : new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1f);
            // With widths [120, 80], column 1 gets a 1 px left margin, while column 0 and any
            // weighted column get 0.
            lp.leftMargin = i > 0 && i < itemWidths.size() ? 1 : 0;
            cells.addView(cell, lp);
        }
    }
}
