/*
 * Builds a centred horizontal row of TextView tabs through addTab. Each tab's click handler
 * captures its child index, selects it, then tells the listener. selectedTab holds the highlighted
 * index and stays -1 until the first tab exists. markTab styles the selected tab bold in the theme
 * colour and every other tab plain gray. Indices follow child order, and setSelectedTab casts
 * every child to TextView, so children should be added only through addTab.
 */
package com.quanevan.tyty.inst.customView;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.quanevan.tyty.inst.R;

/**
 * 页头里的一排标签：点一个标签就选中它并通知监听者。
 */
public class TabMenuTop extends LinearLayout {
    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    private OnItemClickListener onItemClickListener;
    /**
     * -1 means no tab has been added yet; addTab relies on it to select the first one.
     */
    private int selectedTab = -1;

    public TabMenuTop(Context context) {
        this(context, null);
    }

    public TabMenuTop(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
    }

    /** Adds a tab at the end; the first tab added is selected. */
    public void addTab(String title) {
        TextView tab = new TextView(getContext());
        tab.setText(title);
        tab.setGravity(Gravity.CENTER);
        tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        // 12 dp in pixels; at density 2 this gives 24 px at the sides and 12 px above and below.
        int padding = Math.round(12 * getResources().getDisplayMetrics().density);
        tab.setPadding(padding, padding / 2, padding, padding / 2);
        // Child count before adding, so the first tab gets 0 and the second gets 1.
        final int position = getChildCount();
        tab.setOnClickListener(v -> {
            // Selection comes first, so the listener already sees the clicked tab highlighted.
            setSelectedTab(position);
            if (onItemClickListener != null) {
                onItemClickListener.onItemClick(v, position);
            }
        });
        addView(tab, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        // The first tab is selected and styled at once; later tabs only get the unselected style.
        if (selectedTab < 0) {
            setSelectedTab(0);
        } else {
            markTab(tab, false);
        }
    }

    /** Shows the tab at index as selected; the listener is not told. */
    public void setSelectedTab(int index) {
        selectedTab = index;
        // An index outside 0 to count-1 leaves every tab unselected.
        for (int i = 0; i < getChildCount(); i++) {
            markTab((TextView) getChildAt(i), i == index);
        }
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        onItemClickListener = listener;
    }

    private void markTab(TextView tab, boolean selected) {
        tab.setSelected(selected);
        tab.setTypeface(selected ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
        tab.setTextColor(ContextCompat.getColor(getContext(), selected ? R.color.ls_color_theme : R.color.ls_color_gray));
    }
}
