package com.quanevan.tyty.inst.ui.common;

import app.ui.header.HeaderTitleBar;

/**
 * A ViewBaseActivity whose header is a plain title bar showing the screen's own title
 * (initTitleViews), kept in step by updateTitle.
 */
public class ViewBaseActivityPort<V, P> extends ViewBaseActivity<V, P> {
    private HeaderTitleBar titleBar;

    /** Puts a title bar with the screen's title in the header. */
    protected void initTitleViews() {
        titleBar = new HeaderTitleBar(String.valueOf(getTitle()));
        setHeaderBar(titleBar);
    }

    /** Shows the screen's current title in the title bar. */
    public void updateTitle() {
        if (titleBar != null) {
            titleBar.setTitle(String.valueOf(getTitle()));
        }
    }
}
