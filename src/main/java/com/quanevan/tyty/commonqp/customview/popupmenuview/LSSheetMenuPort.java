/*
 * Builds a vertical menu view row by row: each addItem appends a clickable text row, preceded by a
 * divider line when the row is not the first and the style is itemStyle. The gravity chosen at
 * construction aligns every row's text to the end or the start. The background is white.
 */
package com.quanevan.tyty.commonqp.customview.popupmenuview;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.quanevan.tyty.inst.R;

/**
 * 竖排的菜单：一行一个选项。
 */
public class LSSheetMenuPort extends LinearLayout {
    /** 选项的样式 */
    public enum Style {
        /** Plain rows on white, a thin line between rows. */
        itemStyle
    }

    /** 选项文字的对齐 */
    public enum PopwindowGravity {
        Right
    }

    private final Style style;
    private final PopwindowGravity gravity;

    public LSSheetMenuPort(Context context, Style style, PopwindowGravity gravity) {
        super(context);
        this.style = style;
        this.gravity = gravity;
        setOrientation(VERTICAL);
        setBackgroundColor(ContextCompat.getColor(context, R.color.ls_color_white));
    }

    public void addItem(String title, View.OnClickListener listener) {
        float density = getResources().getDisplayMetrics().density;
        // The child count is checked before adding, so dividers only sit between rows and never
        // above the first.
        if (getChildCount() > 0 && style == Style.itemStyle) {
            View line = new View(getContext());
            line.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.ls_color_userlist_loop_light_gray));
            // Divider height is half a dp rounded, at least 1 px: density 3 gives round(1.5) = 2
            // px, and density 1 gives round(0.5) = 1 px.
            addView(line, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, Math.max(1, Math.round(density / 2))));
        }
        TextView item = new TextView(getContext());
        item.setText(title);
        item.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        item.setTextColor(ContextCompat.getColor(getContext(), R.color.ls_color_black));
        item.setGravity((gravity == PopwindowGravity.Right ? Gravity.END : Gravity.START) | Gravity.CENTER_VERTICAL);
        // 16 dp side padding and, below, a 44 dp row height, both converted to pixels by density.
        int padding = Math.round(16 * density);
        item.setPadding(padding, 0, padding, 0);
        item.setOnClickListener(listener);
        addView(item, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, Math.round(44 * density)));
    }
}
