/*
 * Binds the fixed left column of the check-in detail table: a type 1 item becomes the student
 * heading row, and every other item becomes a row with avatar and nickname. These rows reuse the
 * ranking row layout with its rank and value cells suppressed.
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
 * 打卡明细表左侧固定列：第一行（type 1）是“学员”表头，其后每行一个学生的头像和昵称。
 */
public class ClockInDetailsLeftAdapter extends BaseQuickAdapter<UserAssignmentReportsDTO, BaseViewHolder> {
    private static final int TYPE_HEADER = 1;

    public ClockInDetailsLeftAdapter() {
        super(R.layout.area_g1_rank_row, null);
    }

    @Override
    protected int getDefItemViewType(int position) {
        // Type 1 gets the tab layout; all other types use the rank-row layout from the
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
            helper.setText(R.id.g1_tab_text, ResourceUtil.getString(R.string.g1_student_header));
            return;
        }
        // The shared rank-row layout has a rank cell and a value cell; hiding the first and
        // blanking the second leaves only avatar and name.
        helper.setGone(R.id.g1_rank_index, true);
        helper.setText(R.id.g1_rank_name, item.nickname);
        helper.setText(R.id.g1_rank_value, "");
        AppContext.imageLoader.display(item.avatarUrl, (ImageView) helper.getView(R.id.g1_rank_avatar), true);
    }
}
