/*
 * Lays out TextView tabs in a horizontal row, tracks one selected index, and paints a short bar
 * under the selected tab after the children are drawn. createTab adds a view whose click selects
 * its own position. setSelectedTab stores the index, and applySelection recolors every tab. finish
 * or setDefaultSelectIndex make the first selection. The style setters change tabParams and
 * textSizeSp, reapplying them to existing tabs; later tabs pick them up on creation.
 */
package com.quanevan.tyty.common.customView;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.quanevan.tyty.common.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 一排标签（tab）：每个标签是一个 TextView，选中的标签文字高亮、下面有一条线。
 * 点标签只改变高亮；切换页面由使用者给标签设的点击处理完成。
 */
public class TabMenu extends LinearLayout {
    private final List<TextView> tabs = new ArrayList<>();
    private final List<String> titles = new ArrayList<>();
    private final Paint indicatorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * -1 means nothing is selected yet. finish and setDefaultSelectIndex act only while it is
     * negative.
     */
    private int mSelectIndex = -1;
    private int defaultSelectIndex;
    private boolean subTabPortStyle;
    private boolean subTabDialogStyle;

    public TabMenu(Context context) {
        this(context, null);
    }

    public TabMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        setWillNotDraw(false);
        indicatorPaint.setColor(ContextCompat.getColor(context, R.color.ls_color_theme));
    }

    // ---- 样式 ----

    public boolean isSubTabPortStyle() {
        return subTabPortStyle;
    }

    /** 竖屏子标签：标签平分宽度。 */
    public void setSubTabPortStyle() {
        subTabPortStyle = true;
        for (TextView tab : tabs) {
            tab.setLayoutParams(tabParams());
        }
    }

    /** 对话框里的子标签：文字小一号。 */
    public void setSubTabDialogStyle() {
        subTabDialogStyle = true;
        for (TextView tab : tabs) {
            tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSizeSp());
        }
    }

    // ---- 标签 ----

    /** 加一个标签，返回它的视图。 */
    public TextView createTab(String title) {
        TextView tab = new TextView(getContext());
        tab.setText(title);
        tab.setGravity(Gravity.CENTER);
        tab.setSingleLine(true);
        tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSizeSp());
        int pad = dp(12);
        tab.setPadding(pad, dp(10), pad, dp(10));
        // The index is taken before the add, so the first tab gets 0. A click on a tab always
        // selects that fixed position.
        final int index = tabs.size();
        tab.setOnClickListener(v -> setSelectedTab(index));
        tabs.add(tab);
        titles.add(title);
        addView(tab, tabParams());
        // Colors the new tab as unselected and leaves any current selection in place, since
        // mSelectIndex is unchanged.
        applySelection();
        return tab;
    }

    public void addTab(String title) {
        createTab(title);
    }

    /** 标签文字后带数量，如“作业(3)”。 */
    public void addTabWithCount(String title, int count) {
        TextView tab = createTab(title);
        if (count > 0) {
            // Only the label changes. titles keeps the plain title, so getTabTitles returns it
            // without the count. A count of 0 or less leaves the label as the plain title.
            tab.setText(title + "(" + count + ")");
        }
    }

    /** 标签都加完了：选中默认的标签。 */
    public void finish() {
        if (mSelectIndex < 0 && !tabs.isEmpty()) {
            // The default is clamped to the last tab: with three tabs and a default of 5, tab 2 is
            // selected. Nothing happens once a tab is selected or when there are no tabs.
            setSelectedTab(Math.min(defaultSelectIndex, tabs.size() - 1));
        }
    }

    public List<String> getTabTitles() {
        return titles;
    }

    public View getTabView(int index) {
        return index >= 0 && index < tabs.size() ? tabs.get(index) : null;
    }

    public View getItemView(int index) {
        return getTabView(index);
    }

    // ---- 选中 ----

    /** 初始选中的标签（标签加好后生效）。 */
    public void setDefaultSelectIndex(int index) {
        defaultSelectIndex = index;
        // The value applies at once only if that tab exists and none is selected; otherwise it
        // waits for finish.
        if (mSelectIndex < 0 && index >= 0 && index < tabs.size()) {
            setSelectedTab(index);
        }
    }

    public void setSelectedTab(int index) {
        // Out-of-range indexes are ignored, and the previous selection is kept.
        if (index < 0 || index >= tabs.size()) {
            return;
        }
        mSelectIndex = index;
        applySelection();
    }

    public void select(int index) {
        setSelectedTab(index);
    }

    public int getmSelectIndex() {
        return mSelectIndex;
    }

    private void applySelection() {
        int on = ContextCompat.getColor(getContext(), R.color.ls_color_theme);
        int off = ContextCompat.getColor(getContext(), R.color.ls_color_gray);
        for (int i = 0; i < tabs.size(); i++) {
            TextView tab = tabs.get(i);
            tab.setSelected(i == mSelectIndex);
            tab.setTextColor(i == mSelectIndex ? on : off);
        }
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (mSelectIndex >= 0 && mSelectIndex < tabs.size()) {
            TextView tab = tabs.get(mSelectIndex);
            // The bar is 3 dp high and centered under the tab. Its width is 24 dp or half the tab,
            // whichever is less: at density 2, a 60 px tab gets a 30 px bar and a 200 px tab a 48
            // px bar.
            float w = Math.min(dp(24), tab.getWidth() / 2f);
            float cx = tab.getLeft() + tab.getWidth() / 2f;
            float bottom = tab.getBottom();
            canvas.drawRect(cx - w / 2, bottom - dp(3), cx + w / 2, bottom, indicatorPaint);
        }
    }

    private LayoutParams tabParams() {
        // Zero width with weight 1 splits the row evenly among the tabs.
        return subTabPortStyle ? new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f)
                : new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    }

    private int textSizeSp() {
        return subTabDialogStyle ? 14 : 16;
    }

    private int dp(int value) {
        return Math.round(value * getResources().getDisplayMetrics().density);
    }
}
