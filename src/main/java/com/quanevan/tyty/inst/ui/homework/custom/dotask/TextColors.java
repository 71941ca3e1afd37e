package com.quanevan.tyty.inst.ui.homework.custom.dotask;

/**
 * 手写（文字）页可选的文字颜色，第一种是默认色。
 */
public class TextColors {
    public static final String[] colors = {"#333333", "#FF3B30", "#FF9500", "#34C759", "#007AFF", "#AF52DE", "#FFFFFF"};
}
