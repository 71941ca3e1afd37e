/*
 * Keeps a row of text seats at the top of the parent, one for each member in the list passed in.
 * The selection is stored as the member's txImUserId, not a position, and every change rebuilds
 * the whole row through refresh. Because of this, the highlight follows that member to wherever
 * they sit in the list. Taps and long presses go to the listener with a TopViewItem carrying the
 * seat's index.
 */
package com.quanevan.tyty.inst.ui.live.controller;

import android.graphics.Color;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quanevan.service.social.model.course.SLiveOnlineUser;
import com.quanevan.tyty.inst.ui.live.ui.o2m.TopViewItem;

import java.util.List;

import app.live.carousel.ApiRequests;

/**
 * 一对多直播顶部的学员轮播条。
 */
public class LiveCarouselHelper implements ApiRequests.CarouselView {

    /** 点、长按轮播条上的一位学员。 */
    public interface ItemListener {
        void onItemSelected(TopViewItem item, SLiveOnlineUser user);

        void onItemLongPressed(TopViewItem item, SLiveOnlineUser user);
    }

    private final LinearLayout strip;
    /**
     * This is the caller's own list, kept by reference, so refresh must be called after it
     * changes.
     */
    private final List<SLiveOnlineUser> members;
    private ItemListener listener;
    private String selectedId;

    /** 在 parent 顶部放一排座位，每位成员一个。 */
    public LiveCarouselHelper(ViewGroup parent, List<SLiveOnlineUser> members) {
        this.members = members;
        strip = new LinearLayout(parent.getContext());
        // Gravity.TOP in these params only takes effect when parent is a FrameLayout.
        parent.addView(strip, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP));
        refresh();
    }

    public void setItemListener(ItemListener listener) {
        this.listener = listener;
    }

    /** 成员变了之后重排座位。 */
    public void refresh() {
        strip.removeAllViews();
        for (int i = 0; i < members.size(); i++) {
            TopViewItem item = new TopViewItem(i);
            SLiveOnlineUser user = members.get(i);
            TextView seat = new TextView(strip.getContext());
            seat.setText(user.getShowName());
            // The padding is in raw pixels, not dp.
            seat.setPadding(16, 16, 16, 16);
            seat.setTextColor(Color.WHITE);
            // A member with a null id is never highlighted, and a null selectedId highlights
            // nobody.
            boolean chosen = user.txImUserId != null && user.txImUserId.equals(selectedId);
            seat.setSelected(chosen);
            seat.setBackgroundColor(chosen ? Color.rgb(0x26, 0x8B, 0xFF) : Color.TRANSPARENT);
            seat.setOnClickListener(v -> {
                if (listener != null) {
                    listener.onItemSelected(item, user);
                }
            });
            seat.setOnLongClickListener(v -> {
                if (listener != null) {
                    listener.onItemLongPressed(item, user);
                }
                // Returning true consumes the long press, so no click follows it.
                return true;
            });
            strip.addView(seat);
        }
    }

    @Override
    public void clearSelection() {
        selectedId = null;
        refresh();
    }

    @Override
    public void select(int position) {
        // position must be inside the list; for example, select(2) on a three-member list
        // highlights the third seat.
        selectedId = members.get(position).txImUserId;
        refresh();
    }

    @Override
    public String getSelectedUserId() {
        return selectedId;
    }
}
