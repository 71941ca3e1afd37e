/*
 * Marks a dropdown button as expanded or collapsed by setting its selected state and turning the
 * first ImageView found inside it to 180 degrees, or back to 0.
 */
package com.quanevan.tyty.inst.Utils;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

/**
 * 带下拉箭头的按钮（表头的筛选列等）：菜单打开时按钮为选中状态、箭头朝上，关闭后复原。
 */
public class MenuArrows {
    public static void setExpanded(boolean expanded, View view) {
        if (view == null) {
            return;
        }
        view.setSelected(expanded);
        ImageView arrow = findArrow(view);
        if (arrow != null) {
            arrow.setRotation(expanded ? 180f : 0f);
        }
    }

    /** The view itself when it is an image, else its first image child. */
    private static ImageView findArrow(View view) {
        // Depth-first search: the first ImageView in child order wins, so an icon placed before
        // the arrow would be rotated instead.
        if (view instanceof ImageView) {
            return (ImageView) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                ImageView arrow = findArrow(group.getChildAt(i));
                if (arrow != null) {
                    return arrow;
                }
            }
        }
        return null;
    }
}
