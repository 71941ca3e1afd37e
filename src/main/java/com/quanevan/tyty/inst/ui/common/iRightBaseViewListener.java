package com.quanevan.tyty.inst.ui.common;

/**
 * The right-hand list pages: which refreshable content view a page asks its base to create.
 */
public interface iRightBaseViewListener {

    enum eContentStyle {
        /** A pull-to-refresh list. */
        ePullToRefreshList,
        /** A pull-to-refresh grid. */
        ePullToRefreshGrid
    }
}
