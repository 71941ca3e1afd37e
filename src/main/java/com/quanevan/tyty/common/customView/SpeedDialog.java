/*
 * Fills this FrameLayout with a ScrollView whose scrollbar is hidden, holding a vertical
 * LinearLayout that receives each tab view made by createTabButton, in call order. createTabView
 * is the same call under another name. getScrollView lets callers scroll the column.
 */
package com.quanevan.tyty.common.customView;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;

/**
 * 竖排的标签栏：标签按钮按添加顺序排在一个可滚动的列里（如选课页左侧的章节列表）。
 */
public class SpeedDialog extends FrameLayout {
    private final ScrollView scrollView;
    private final LinearLayout tabContainer;

    public SpeedDialog(Context context) {
        this(context, null);
    }

    public SpeedDialog(Context context, AttributeSet attrs) {
        super(context, attrs);
        scrollView = new ScrollView(context);
        scrollView.setVerticalScrollBarEnabled(false);
        tabContainer = new LinearLayout(context);
        tabContainer.setOrientation(LinearLayout.VERTICAL);
        // WRAP_CONTENT height lets the column grow past the visible area, so the ScrollView can
        // scroll it.
        scrollView.addView(tabContainer, new ScrollView.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        addView(scrollView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public ScrollView getScrollView() {
        return scrollView;
    }

    /**
     * 用 layoutId 布局新建一个标签按钮，加到标签栏最后，并返回它。parent 只用来决定布局参数，可为 null。
     */
    public View createTabButton(Context context, ViewGroup parent, int layoutId) {
        // attachToRoot is false, so the chosen root only supplies layout params. The next line
        // attaches the view after all earlier tabs.
        View tab = LayoutInflater.from(context).inflate(layoutId, parent != null ? parent : tabContainer, false);
        tabContainer.addView(tab);
        return tab;
    }

    public View createTabView(Context context, ViewGroup parent, int layoutId) {
        return createTabButton(context, parent, layoutId);
    }
}
