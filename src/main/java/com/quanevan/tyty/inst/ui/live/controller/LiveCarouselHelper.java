package com.quanevan.tyty.inst.ui.live.controller;

import com.quanevan.service.social.model.course.SLiveOnlineUser;
import com.quanevan.tyty.inst.ui.live.ui.o2m.TopViewItem;

/**
 * 一对多直播顶部的学员轮播条。
 */
public class LiveCarouselHelper {

    /** 点、长按轮播条上的一位学员。 */
    public interface ItemListener {
        void onItemSelected(TopViewItem item, SLiveOnlineUser user);

        void onItemLongPressed(TopViewItem item, SLiveOnlineUser user);
    }
}
