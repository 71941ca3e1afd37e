/*
 * A mutable holder; LiveCarouselHelper fills position with the member's list index.
 */
package com.quanevan.tyty.inst.ui.live.ui.o2m;

/**
 * 一对多直播顶部轮播条上的一个座位：position 是它在条上的位置。
 */
public class TopViewItem {
    public int position;

    public TopViewItem(int position) {
        this.position = position;
    }
}
