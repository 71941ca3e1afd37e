/*
 * A BaseQuickAdapter for clock-in activities where each item's own getItemType picks its row. Type
 * 1 is a group header showing only a title. Every other type uses the card layout, filled with the
 * title, status name and cover image, with the check mark hidden and a more button. Two helpers
 * pull user ids and names out of assignment targets.
 */
package com.quanevan.tyty.inst.ui.homework.adapter;

import android.view.ViewGroup;
import android.widget.ImageView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.quanevan.common.UI.activity.BaseActivity;
import com.quanevan.service.social.model.SShareAssignment;
import com.quanevan.service.social.model.eDorredexStatus;
import com.quanevan.service.user.model.DorreDexShareUsers;
import com.quanevan.tyty.common.app.AppContext;
import com.quanevan.tyty.inst.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 打卡活动列表：itemType 1 是分组标题行，2 是一个打卡活动卡片（右下角“更多”按钮）。
 */
public class ClockInActivitiesAdapter extends BaseQuickAdapter<SShareAssignment, BaseViewHolder> {
    /**
     * Only this type gets a different layout. Every other item type falls through to the card
     * layout given to the constructor.
     */
    private static final int TYPE_HEADER = 1;

    /** activity 只是调用方传入的宿主，列表本身不需要它 */
    public ClockInActivitiesAdapter(BaseActivity activity, List<SShareAssignment> data) {
        super(R.layout.area_g1_card_item, data);
    }

    @Override
    protected int getDefItemViewType(int position) {
        // The row type is taken from the item, so headers and cards can be mixed freely in one
        // data list.
        return getItem(position).getItemType();
    }

    @Override
    protected BaseViewHolder onCreateDefViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_HEADER) {
            return createBaseViewHolder(mLayoutInflater.inflate(R.layout.area_g1_tab_item, parent, false));
        }
        // Any type other than the header uses the default card layout.
        return super.onCreateDefViewHolder(parent, viewType);
    }

    @Override
    protected void convert(BaseViewHolder helper, SShareAssignment item) {
        // Header rows set only their title and skip the card fields.
        if (item.getItemType() == TYPE_HEADER) {
            helper.setText(R.id.g1_tab_text, item.title);
            return;
        }
        helper.setText(R.id.g1_card_title, item.title);
        helper.setText(R.id.g1_card_state, eDorredexStatus.getStatusName(item.dorredexStatus));
        ImageView cover = helper.getView(R.id.g1_card_cover);
        AppContext.imageLoader.display(item.snapshotUrl, cover);
        // true passed to setGone hides the check mark on every card.
        helper.setGone(R.id.g1_card_check, true);
        // Taps on the more button reach the adapter's child click listener, not the row click.
        helper.addOnClickListener(R.id.btn_more);
    }

    /** 布置对象的用户 id（按个人布置时才有，班级对象跳过） */
    public ArrayList<String> collectUserIds(List<DorreDexShareUsers> users) {
        ArrayList<String> ids = new ArrayList<>();
        if (users == null) return ids;
        for (DorreDexShareUsers user : users) {
            if (user != null && user.user != null && user.user.userId != null) {
                ids.add(user.user.userId);
            } else if (user != null && user.teamId != null) {
                ids.add(user.teamId);
            }
        }
        return ids;
    }

    /** 布置对象的名字：学员昵称或班级名 */
    public ArrayList<String> collectUserNames(List<DorreDexShareUsers> users) {
        ArrayList<String> names = new ArrayList<>();
        if (users == null) return names;
        for (DorreDexShareUsers user : users) {
            if (user == null) continue;
            if (user.user != null && user.user.nickname != null) {
                names.add(user.user.nickname);
            } else if (user.teamName != null) {
                names.add(user.teamName);
            }
        }
        return names;
    }
}
