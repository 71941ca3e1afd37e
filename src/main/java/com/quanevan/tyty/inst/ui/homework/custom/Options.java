/*
 * Plain mutable holder; SelectMediaDialog reads gravity and cancelable in onCreate.
 */
package com.quanevan.tyty.inst.ui.homework.custom;

import android.view.Gravity;

/**
 * 选择作品形式对话框的外观：停靠位置、能否点外面关闭。
 */
public class Options {
    public int gravity = Gravity.BOTTOM;
    public boolean cancelable = true;
}
