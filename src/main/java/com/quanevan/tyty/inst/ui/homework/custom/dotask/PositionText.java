package com.quanevan.tyty.inst.ui.homework.custom.dotask;

import android.graphics.Color;
import android.text.TextUtils;

/**
 * 写在页面上的一段文字（以 JSON 存在 WritingText 条目的 content 里）：
 * 文字、位置（占页面宽高的比例）、颜色（#RRGGBB）、缩放。
 */
public class PositionText {
    public String text;
    public float perX;
    public float perY;
    public String color;
    public float scale = 1f;

    public PositionText(String text, float perX, float perY, int color, float scale) {
        this.text = text;
        this.perX = perX;
        this.perY = perY;
        this.color = String.format("#%06X", 0xFFFFFF & color);
        this.scale = scale;
    }

    public String getColor() {
        return color;
    }

    /** 颜色读不出时用第一种预设色 */
    public int getColorInt() {
        if (!TextUtils.isEmpty(color)) {
            try {
                return Color.parseColor(color);
            } catch (IllegalArgumentException ignored) {
                // 用默认色
            }
        }
        return Color.parseColor(TextColors.colors[0]);
    }
}
