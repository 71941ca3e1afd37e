// Stand-in for Android-PullToRefresh (com.handmark.pulltorefresh.library): only the members this app calls.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.widget.ListView;

/** Pull-to-refresh ListView; the list takes the layout's list attributes. */
public class PullToRefreshListView extends PullToRefreshAdapterViewBase<ListView> {

    public PullToRefreshListView(Context context) {
        super(context);
    }

    public PullToRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PullToRefreshListView(Context context, Mode mode) {
        super(context, mode);
    }

    @Override
    protected ListView createRefreshableView(Context context, AttributeSet attrs) {
        ListView listView = new ListView(context, attrs);
        listView.setId(android.R.id.list);
        return listView;
    }

    public void setDividerHeight(int height) {
        mRefreshableView.setDividerHeight(height);
    }

    /** A divider of one colour, height pixels high. */
    public void setDivider(int height, int color) {
        mRefreshableView.setDivider(new ColorDrawable(color));
        mRefreshableView.setDividerHeight(height);
    }
}
