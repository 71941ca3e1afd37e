// Stand-in for SmartRefreshLayout (com.scwang.smartrefresh.layout.listener): only the members this app calls.
package com.scwang.smartrefresh.layout.listener;

/** Both refresh and load-more in one listener. */
public interface OnRefreshLoadMoreListener extends OnRefreshListener, OnLoadMoreListener {
}
