/*
 * Binds the all-days ranking list, where each item's type picks its layout: type 1 is drawn as a
 * heading row with the tab layout, and every other type as a student row with the rank-row layout.
 * Student rows show rank, nickname, avatar and a done/total count.
 */
package com.quanevan.tyty.inst.ui.homework.adapter;

import android.view.ViewGroup;
import android.widget.ImageView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.quanevan.service.social.model.AssignmentReportResponse.UserAssignmentReportsDTO;
import com.quanevan.tyty.common.app.AppContext;
import com.quanevan.tyty.inst.R;

import resources.ResourceUtil;

/**
 * 全程打卡排行：第一行（type 1）是表头，列表为空时显示“还没有人打卡”；其后每行一个学生及完成次数。
 */
public class ClockInAllDayRankingAdapter extends BaseQuickAdapter<UserAssignmentReportsDTO, BaseViewHolder> {
    private static final int TYPE_HEADER = 1;

    public ClockInAllDayRankingAdapter() {
        // Starts with no data; the rows are supplied later through the base adapter.
        super(R.layout.area_g1_rank_row, null);
    }

    @Override
    protected int getDefItemViewType(int position) {
        // Any type other than 1 falls to view type 0, which uses the rank-row layout passed to the
        // constructor.
        return getItem(position).type == TYPE_HEADER ? TYPE_HEADER : 0;
    }

    @Override
    protected BaseViewHolder onCreateDefViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_HEADER) {
            return createBaseViewHolder(mLayoutInflater.inflate(R.layout.area_g1_tab_item, parent, false));
        }
        return super.onCreateDefViewHolder(parent, viewType);
    }

    @Override
    protected void convert(BaseViewHolder helper, UserAssignmentReportsDTO item) {
        if (item.type == TYPE_HEADER) {
            // The heading item's own isEmpty flag chooses the empty text, not the number of items
            // in the list.
            helper.setText(R.id.g1_tab_text, ResourceUtil.getString(item.isEmpty ? R.string.g1_rank_empty : R.string.g1_rank_header));
            return;
        }
        // 表头占第 0 行，学生名次从 1 开始
        helper.setText(R.id.g1_rank_index, String.valueOf(helper.getLayoutPosition()));
        helper.setText(R.id.g1_rank_name, item.nickname);
        // The format takes the done count first and the total second.
        helper.setText(R.id.g1_rank_value, String.format(ResourceUtil.getString(R.string.g1_done_total), item.subTaskDoneCount, item.subTaskCount));
        AppContext.imageLoader.display(item.avatarUrl, (ImageView) helper.getView(R.id.g1_rank_avatar), true);
    }
}
