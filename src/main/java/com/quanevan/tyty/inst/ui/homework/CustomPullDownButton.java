/*
 * A horizontal row of a single-line, ellipsized label and a small down arrow. setButtonStatus
 * rotates the arrow and sets the selected state to show whether the menu is open.
 */
package com.quanevan.tyty.inst.ui.homework;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 下拉筛选按钮：文字后面一个箭头，菜单展开时箭头朝上。
 */
public class CustomPullDownButton extends LinearLayout {
    private final TextView textView;
    private final ImageView arrowView;

    public CustomPullDownButton(Context context) {
        this(context, null);
    }

    public CustomPullDownButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        // The XML attributes go to the inner TextView as well, so text attributes set on this view
        // in a layout style the label.
        textView = new TextView(context, attrs);
        textView.setSingleLine(true);
        textView.setEllipsize(android.text.TextUtils.TruncateAt.END);
        addView(textView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        arrowView = new ImageView(context);
        arrowView.setImageResource(android.R.drawable.arrow_down_float);
        // Converts 16dp to pixels for the arrow. At density 2.0 the arrow is 32 by 32 pixels.
        int size = (int) (16 * context.getResources().getDisplayMetrics().density);
        addView(arrowView, new LayoutParams(size, size));
    }

    public void setButtonText(String text) {
        textView.setText(text);
    }

    /** 文字最多几个字宽，超出显示省略号。 */
    public void setButtonMaxEms(int ems) {
        textView.setMaxEms(ems);
    }

    /** expanded：菜单展开着。 */
    public void setButtonStatus(boolean expanded) {
        // Rotating by 180 degrees turns the down arrow to point up.
        arrowView.setRotation(expanded ? 180f : 0f);
        // Selection also reaches the child views, so selector drawables or colors on them can show
        // the open state.
        setSelected(expanded);
    }
}
