/*
 * Adds only the two constructors to the library list, so it can be created in code or inflated
 * from layout XML.
 */
package com.quanevan.tyty.inst.customView;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 应用里的下拉刷新列表：即 com.handmark 的 PullToRefreshListView（分隔线设置等都在那里），
 * 以本类创建的列表两种类型都能转换。
 */
public class PullToRefreshListView extends com.handmark.pulltorefresh.library.PullToRefreshListView {

    public PullToRefreshListView(Context context) {
        super(context);
    }

    public PullToRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
