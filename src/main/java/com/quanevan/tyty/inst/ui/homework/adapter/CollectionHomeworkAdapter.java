/*
 * Binds homework collection cards, and each card switches between two modes of interaction. In
 * edit mode a tap flips the item's checked flag and refreshes only that card; the action area is
 * hidden, and the state and sort listeners are cleared. In normal mode, taps and the three child
 * areas go to the base adapter's listeners, and a long press on the sort area asks the sort
 * listener to move the item to the top. Checked flags live on the data items, so select-all and
 * leaving edit mode change the items themselves before a full refresh.
 */
package com.quanevan.tyty.inst.ui.homework.adapter;

import android.widget.ImageView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.quanevan.service.social.model.SDorredex;
import com.quanevan.tyty.common.app.AppContext;
import com.quanevan.tyty.inst.R;
import com.quanevan.tyty.inst.ui.homework.GroupContext;

import java.util.List;

import ranking.RankingDialog;
import resources.ResourceUtil;

/**
 * 作业库卡片列表。编辑模式下点卡片切换勾选（SDorredex.checked），
 * 普通模式下卡片上的“更多”“发布状态”“排序”三处可点；长按排序区直接置顶。
 */
public class CollectionHomeworkAdapter extends BaseQuickAdapter<SDorredex, BaseViewHolder> {

    /** 排序请求：type 取 RankingDialog 的 SORT_* */
    public interface OnSortListener {
        void onSort(int type, SDorredex data);
    }

    /**
     * May be null, in which case no card counts as empty.
     */
    private final GroupContext groupContext;
    private boolean checkable;
    private boolean editMode;
    private OnSortListener sortListener;

    public CollectionHomeworkAdapter(List<SDorredex> data, GroupContext groupContext) {
        super(R.layout.area_g1_card_item, data);
        this.groupContext = groupContext;
    }

    /** 是否允许进入勾选（只有作业库页面可以批量删除） */
    public void setCheckable(boolean checkable) {
        this.checkable = checkable;
    }

    /** 进入或退出编辑模式；退出时清掉所有勾选 */
    public void setEditMode(boolean editMode) {
        // Edit mode turns on only if setCheckable(true) was called first; otherwise this call
        // keeps it off and clears every checked flag.
        this.editMode = editMode && checkable;
        if (!this.editMode) {
            for (SDorredex item : getData()) {
                item.checked = false;
            }
        }
        notifyDataSetChanged();
    }

    public boolean isEditMode() {
        return editMode;
    }

    public void setSelectAll(boolean selectAll) {
        for (SDorredex item : getData()) {
            item.checked = selectAll;
        }
        notifyDataSetChanged();
    }

    public void setOnSortListener(OnSortListener listener) {
        this.sortListener = listener;
    }

    @Override
    protected void convert(BaseViewHolder helper, SDorredex item) {
        helper.setText(R.id.g1_card_title, item.title);
        AppContext.imageLoader.display(item.snapshotUrl, (ImageView) helper.getView(R.id.g1_card_cover));
        // Empty content hides the day count even when days is positive.
        boolean empty = groupContext != null && groupContext.isContentEmpty(item);
        String state = ResourceUtil.getString(item.hasPublishCollection ? R.string.g1_published : R.string.g1_unpublished);
        // For example, a published card with 5 days shows the published text, two spaces, then the
        // formatted day count.
        if (!empty && item.days > 0) {
            state = state + "  " + String.format(ResourceUtil.getString(R.string.g1_days_count), item.days);
        }
        helper.setText(R.id.g1_card_state, state);

        helper.setVisible(R.id.g1_card_check, editMode);
        // The checkbox state is set on every bind because card views are recycled.
        helper.<android.widget.CheckBox>getView(R.id.g1_card_check).setChecked(item.checked);
        helper.setVisible(R.id.ll_action, !editMode);

        if (editMode) {
            // Listeners are replaced on every bind so a recycled card does not keep the other
            // mode's handlers.
            helper.itemView.setOnClickListener(v -> {
                item.checked = !item.checked;
                // The position is read when the tap happens, not when the card was bound.
                notifyItemChanged(helper.getLayoutPosition());
            });
            // Clears listeners that a normal-mode bind may have left on this holder's views.
            helper.getView(R.id.ll_state).setOnClickListener(null);
            helper.getView(R.id.fl_ranking).setOnClickListener(null);
            helper.getView(R.id.fl_ranking).setOnLongClickListener(null);
            return;
        }
        helper.itemView.setOnClickListener(v -> {
            if (getOnItemClickListener() != null) {
                // Forwards the tap to the base adapter's item click listener, using the position
                // at the moment of the click.
                getOnItemClickListener().onItemClick(this, v, helper.getLayoutPosition());
            }
        });
        // Clicks on these three areas go to the base adapter's child click listener.
        helper.addOnClickListener(R.id.ll_action, R.id.ll_state, R.id.fl_ranking);
        helper.getView(R.id.fl_ranking).setOnLongClickListener(v -> {
            if (sortListener == null) return false;
            // Returning true consumes the long press; with no listener the method returns false so
            // the press is not consumed.
            sortListener.onSort(RankingDialog.SORT_TOP, item);
            return true;
        });
    }
}
