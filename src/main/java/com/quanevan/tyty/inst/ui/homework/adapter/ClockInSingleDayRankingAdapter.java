/*
 * Binds each single-day status item to one container whose children are built in code from the
 * item's type. Count types get a title made from the tab layout. List types get one rank-row view
 * per user, ranked or unranked. Titles and users are inflated into the same LinearLayout, and an
 * unknown type leaves it empty.
 */
package com.quanevan.tyty.inst.ui.homework.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.quanevan.service.social.model.AssignmentReportResponse.DailyAssignmentStatusDTO;
import com.quanevan.service.social.model.AssignmentReportResponse.UsersDTO;
import com.quanevan.tyty.common.app.AppContext;
import com.quanevan.tyty.inst.R;

import java.util.List;

import resources.ResourceUtil;

/**
 * 单日打卡海报：行类型 0 已打卡名单（按打卡先后排名），1 已打卡人数，2 未打卡人数，3 未打卡名单。
 */
public class ClockInSingleDayRankingAdapter extends BaseQuickAdapter<DailyAssignmentStatusDTO, BaseViewHolder> {

    public ClockInSingleDayRankingAdapter() {
        super(R.layout.area_g1_option_list, null);
    }

    @Override
    protected void convert(BaseViewHolder helper, DailyAssignmentStatusDTO item) {
        LinearLayout list = helper.getView(R.id.g1_option_list);
        // Recycled holders keep the children of the earlier bind, so they are removed before
        // rebuilding; this also leaves an unknown type blank.
        list.removeAllViews();
        LayoutInflater inflater = LayoutInflater.from(list.getContext());
        switch (item.type) {
            case 1:
                // The count arrives as a string; safe makes a missing count show as 0.
                addTitle(list, inflater, String.format(ResourceUtil.getString(R.string.g1_checked_in), safe(item.size)));
                break;
            case 2:
                addTitle(list, inflater, String.format(ResourceUtil.getString(R.string.g1_not_checked_in), safe(item.size)));
                break;
            case 0:
                // A missing or empty checked-in list shows the empty-ranking text instead of rows.
                if (item.users == null || item.users.isEmpty()) {
                    addTitle(list, inflater, ResourceUtil.getString(R.string.g1_rank_empty));
                } else {
                    addUsers(list, inflater, item.users, true);
                }
                break;
            case 3:
                // Type 3 has no empty-text case, so a null or empty list leaves the container
                // blank.
                addUsers(list, inflater, item.users, false);
                break;
            default:
                break;
        }
    }

    private static String safe(String size) {
        // For example, null gives "0" and "12" stays "12".
        return size == null ? "0" : size;
    }

    private static void addTitle(LinearLayout list, LayoutInflater inflater, String text) {
        // Inflating against the list without attaching it gives the view layout params for that
        // parent; it is added on the next step.
        View view = inflater.inflate(R.layout.area_g1_tab_item, list, false);
        ((TextView) view.findViewById(R.id.g1_tab_text)).setText(text);
        list.addView(view);
    }

    /** ranked 为 true 时显示名次和打卡时间 */
    private static void addUsers(LinearLayout list, LayoutInflater inflater, List<UsersDTO> users, boolean ranked) {
        // A null list adds nothing.
        if (users == null) return;
        for (int i = 0; i < users.size(); i++) {
            UsersDTO user = users.get(i);
            // The rank comes only from list order, so index 0 shows 1. The check-in time shows
            // only in ranked rows that have one; other rows blank both cells.
            View row = inflater.inflate(R.layout.area_g1_rank_row, list, false);
            ((TextView) row.findViewById(R.id.g1_rank_index)).setText(ranked ? String.valueOf(i + 1) : "");
            ((TextView) row.findViewById(R.id.g1_rank_name)).setText(user.nickname);
            ((TextView) row.findViewById(R.id.g1_rank_value)).setText(ranked && user.checkInTime != null ? user.checkInTime : "");
            AppContext.imageLoader.display(user.avatarUrl, (ImageView) row.findViewById(R.id.g1_rank_avatar), true);
            // Each user row spans the list's width and takes its own height.
            list.addView(row, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
    }
}
