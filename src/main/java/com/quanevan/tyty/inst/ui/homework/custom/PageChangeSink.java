/*
 * One callback carrying the current position and the total page count.
 */
package com.quanevan.tyty.inst.ui.homework.custom;

/**
 * 作品翻页时得到当前页和总页数。
 */
public interface PageChangeSink {
    void onPageChanged(int position, int count);
}
