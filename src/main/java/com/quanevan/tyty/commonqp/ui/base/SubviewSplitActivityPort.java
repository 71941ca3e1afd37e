package com.quanevan.tyty.commonqp.ui.base;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quanevan.common.UI.activity.BaseActivity;
import com.quanevan.tyty.common.customView.SpeedDialog;
import com.quanevan.tyty.inst.R;
import com.quanevan.tyty.inst.ui.common.ViewBaseActivityPort;

import ui.base.SubviewBase;

/**
 * 竖屏的分栏界面：标题栏下左边一列标签（SpeedDialog，id scrollview），右边是各标签的页面，
 * 上方可显示一行提示。setPageIndex 选中第几个标签并只显示它的页面。
 */
public class SubviewSplitActivityPort<V, P> extends ViewBaseActivityPort<V, P> {
    /** The split layout, set by initLayout. */
    protected View rootView;
    /** The screen as the host the pickers' listeners are made for. */
    protected BaseActivity baseContext = this;
    private TextView tipView;
    private ViewGroup pageContainer;

    /** Puts the title bar and the split layout in place. */
    protected void initLayout() {
        initTitleViews();
        rootView = setContentLayout(R.layout.area_g2_subview_split_port);
        tipView = rootView.findViewById(R.id.area_g2_split_tip);
        pageContainer = rootView.findViewById(R.id.area_g2_split_pages);
    }

    /** Shows a line of text above the tabs and pages. */
    public void showTip(String tip) {
        if (tipView != null) {
            tipView.setText(tip);
            tipView.setVisibility(View.VISIBLE);
        }
    }

    /** Adds a tab: its page beside the tab column, shown when tabButton is tapped. */
    public void addPage(View tabButton, SubviewBase page) {
        int index = pageContainer.getChildCount();
        page.attach(pageContainer);
        tabButton.setOnClickListener(v -> setPageIndex(index));
    }

    /** Selects the tab at index and shows its page only. */
    public void setPageIndex(int index) {
        if (rootView == null) {
            return;
        }
        SpeedDialog tabView = rootView.findViewById(R.id.scrollview);
        View tabColumn = tabView.getScrollView().getChildAt(0);
        if (tabColumn instanceof ViewGroup) {
            ViewGroup tabs = (ViewGroup) tabColumn;
            for (int i = 0; i < tabs.getChildCount(); i++) {
                tabs.getChildAt(i).setSelected(i == index);
            }
        }
        for (int i = 0; i < pageContainer.getChildCount(); i++) {
            pageContainer.getChildAt(i).setVisibility(i == index ? View.VISIBLE : View.GONE);
        }
    }
}
