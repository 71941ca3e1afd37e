/*
 * Switches one TextView between a search look and a cancel look. In portrait it sets a string
 * label; in landscape it clears the text and sets a drawable background instead.
 */
package com.quanevan.tyty.inst.ui.select.media.subview;

import android.widget.TextView;

import com.quanevan.tyty.inst.R;

import resources.ResourceUtil;

/**
 * 直播选内容页里的搜索按钮：未搜索时显示“搜索”，搜索中显示“取消”（竖屏用文字，横屏用图标底）。
 */
public class LiveContentSubview {

    /**
     * The portrait branch changes only the text, so any background set earlier is kept.
     */
    public static void resetSearchButton(TextView button, boolean portrait) {
        if (portrait) {
            button.setText(ResourceUtil.getString(R.string.button_s_suo));
        } else {
            // The text is cleared so only the drawable shows in landscape.
            button.setText("");
            button.setBackground(ResourceUtil.getDrawable(R.drawable.ls_new_style_search_btn));
        }
    }

    public static void showCancelButton(TextView button, boolean portrait) {
        if (portrait) {
            button.setText(ResourceUtil.getString(R.string.button_q_xiao));
        } else {
            button.setText("");
            button.setBackground(ResourceUtil.getDrawable(R.drawable.ls_new_style_search_cancel_btn));
        }
    }
}
