/*
 * Binds a plain list of students that shows only avatar and nickname, reusing the ranking row
 * layout with its rank cell hidden and value cell blanked.
 */
package com.quanevan.tyty.inst.ui.homework.adapter;

import android.widget.ImageView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.quanevan.service.social.model.AssignmentReportResponse.UserAssignmentReportsDTO;
import com.quanevan.tyty.common.app.AppContext;
import com.quanevan.tyty.inst.R;

/**
 * 打卡海报里排在 30 名之后的学生，两列网格，只显示头像和昵称。
 */
public class ClockInNotToListAdapter extends BaseQuickAdapter<UserAssignmentReportsDTO, BaseViewHolder> {

    public ClockInNotToListAdapter() {
        // Starts with no data; the students are supplied later through the base adapter.
        super(R.layout.area_g1_rank_row, null);
    }

    @Override
    protected void convert(BaseViewHolder helper, UserAssignmentReportsDTO item) {
        helper.setGone(R.id.g1_rank_index, true);
        helper.setText(R.id.g1_rank_name, item.nickname);
        helper.setText(R.id.g1_rank_value, "");
        AppContext.imageLoader.display(item.avatarUrl, (ImageView) helper.getView(R.id.g1_rank_avatar), true);
    }
}
