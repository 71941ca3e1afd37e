/*
 * Binds the scrolling right-hand part of the check-in detail table, building each row's cells in
 * code inside one LinearLayout. A type 1 item gets one cell per date string. A student item gets
 * one cell per history entry, showing done/total, with the late-mark text appended when late
 * check-in is supported and that day is unfinished. Every cell has equal weight, so heading and
 * student rows line up when they hold the same number of entries.
 */
package com.quanevan.tyty.inst.ui.homework.adapter;

import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.quanevan.service.social.model.AssignmentReportResponse.HistoriesDTO;
import com.quanevan.service.social.model.AssignmentReportResponse.UserAssignmentReportsDTO;
import com.quanevan.tyty.inst.R;

import java.util.List;

import resources.ResourceUtil;

/**
 * 打卡明细表右侧可横向滚动的部分：表头行（type 1）列出日期，
 * 学生行每天一格显示“完成数/任务数”；允许补卡时，当天没完成的格子标“补”。
 */
public class ClockInDetailsRightAdapter extends BaseQuickAdapter<UserAssignmentReportsDTO, BaseViewHolder> {
    private static final int TYPE_HEADER = 1;

    /**
     * Set once in the constructor; decides whether unfinished days get the late-mark suffix.
     */
    private final boolean supportLate;

    public ClockInDetailsRightAdapter(List<UserAssignmentReportsDTO> data, boolean supportLate) {
        super(R.layout.area_g1_check_row, data);
        this.supportLate = supportLate;
    }

    @Override
    protected void convert(BaseViewHolder helper, UserAssignmentReportsDTO item) {
        LinearLayout cells = helper.getView(R.id.g1_row_cells);
        // Recycled holders still hold the cells of an earlier bind, so they are removed first;
        // otherwise cells would pile up on each bind.
        cells.removeAllViews();
        if (item.type == TYPE_HEADER) {
            if (item.dates != null) {
                for (String date : item.dates) {
                    addCell(cells, date);
                }
            }
            return;
        }
        // A student row with no histories stays blank after the clear above.
        if (item.histories == null) return;
        for (HistoriesDTO history : item.histories) {
            String text = String.format(ResourceUtil.getString(R.string.g1_done_total), history.doneCount, history.totalCount);
            // The suffix needs a nonzero total and an unfinished day: 1/3 gets it, but 3/3 and 0/0
            // do not.
            if (supportLate && history.totalCount > 0 && history.doneCount < history.totalCount) {
                text = text + ResourceUtil.getString(R.string.g1_late);
            }
            addCell(cells, text);
        }
    }

    private static void addCell(LinearLayout cells, String text) {
        TextView cell = new TextView(cells.getContext());
        cell.setGravity(Gravity.CENTER);
        cell.setText(text);
        // Width 0 with weight 1 splits the row equally, so with 5 dates each cell takes a fifth.
        cells.addView(cell, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1f));
    }
}
