// Stand-in for SmartRefreshLayout (com.scwang.smartrefresh.layout.constant): only the members this app calls.
package com.scwang.smartrefresh.layout.constant;

/** Where a SmartRefreshLayout is in its pull / refresh / load cycle. */
public enum RefreshState {
    None,
    PullDownToRefresh,
    ReleaseToRefresh,
    Refreshing,
    PullUpToLoad,
    ReleaseToLoad,
    Loading
}
