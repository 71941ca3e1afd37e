/*
 * A base for searchable, paged lists. The subview is handed to its ListController both as the item
 * source and as the page loader. The controller asks load for each page. load sends the request to
 * searchPage while a search key is set and to loadPage otherwise. onSearch and onSearchCancel only
 * change that key and reload, so later pages follow the new mode. Before initListView has run they
 * store the key without reloading.
 */
package com.quanevan.tyty.inst.ui.manage;

import android.content.Context;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.quanevan.common.UI.activity.BaseActivity;
import com.quanevan.tyty.common.model.PageLoadHandler;
import com.quanevan.tyty.common.model.UserSelectable;

import events.EventCallback;
import paging.PageLoader;
import paging.PagingGridAdapter;
import resources.ResourceUtil;
import ui.base.BaseSubview;

/**
 * 一页可下拉刷新、分页载入、可搜索的列表。子类在视图建好后 initListView(列表 id, 每页条数)，
 * 再实现按页载入（loadPage）、按关键字载入（searchPage）和格子。
 */
public abstract class PagedListSubview<T> extends BaseSubview<Object, Object> implements UserSelectable<T>, PageLoader<T> {
    protected PullToRefreshListView listView;
    protected ListController<T> listController;
    /**
     * Null means no search. onSearch sets it, onSearchCancel clears it, and load reads it for
     * every page.
     */
    private String searchKey;

    public PagedListSubview(BaseActivity activity, int layoutId) {
        super(activity, layoutId);
    }

    public Context getContext() {
        return getActivity();
    }

    /** 列表（PullToRefreshListView）和它的控制器；还不载入。 */
    protected void initListView(int listViewId, int pageSize) {
        listView = (PullToRefreshListView) findView(listViewId);
        // The subview is passed twice, as UserSelectable and as PageLoader, so the controller
        // calls back into load for its pages.
        listController = new ListController<>(getActivity(), this, this, listView, pageSize);
        // Row clicks go through onItemClick, which subclasses override; the default returns false.
        listController.setOnItemClickListener(this::onItemClick);
        listController.init();
    }

    /** 点了一行；返回 true 表示处理了。 */
    public boolean onItemClick(int position, T item) {
        return false;
    }

    /** 按关键字重新载入。 */
    public void onSearch(String key) {
        // The key is stored before reload, so the reloaded pages already go to searchPage. Only
        // null switches back to loadPage, so onSearch("") still searches.
        searchKey = key;
        if (listController != null) {
            listController.reload();
        }
    }

    /** 取消搜索，回到全部。 */
    public void onSearchCancel() {
        searchKey = null;
        if (listController != null) {
            listController.reload();
        }
    }

    /** 某个设置改了（事件 eventId）时执行。 */
    public void setOnSettingsChanged(int eventId, EventCallback callback) {
        registerEvent(eventId, callback);
    }

    /**
     * Requires the callback to be a PageLoadHandler, since both abstract methods take one; the
     * same callback is handed on unchanged.
     */
    @Override
    public void load(int start, int count, Callback<T> callback) {
        if (searchKey != null) {
            searchPage(searchKey, start, count, (PageLoadHandler<T>) callback);
        } else {
            loadPage(start, count, (PageLoadHandler<T>) callback);
        }
    }

    /** 按关键字的一页。 */
    protected abstract void searchPage(String key, int startPos, int count, PageLoadHandler<T> handler);

    /** 全部中的一页。 */
    protected abstract void loadPage(int startPos, int count, PageLoadHandler<T> handler);

    /** 列表控制器：分页载入，加上空列表时的图标和提示。 */
    public static class ListController<T> extends PagingGridAdapter<T, ListView> {

        public ListController(Context context, UserSelectable<T> source, PageLoader<T> cells, PullToRefreshListView listView, int pageSize) {
            super(context, source, cells, listView, pageSize);
        }

        /** messageRes 为 0 时只有标题。 */
        public void setEmptyHint(int iconId, int titleRes, int messageRes) {
            // A zero messageRes uses the resource-id form with icon and title only. Otherwise both
            // strings are resolved here and passed as text.
            if (messageRes == 0) {
                setEmptyViewRes(iconId, titleRes);
            } else {
                setEmptyView(iconId, ResourceUtil.getString(titleRes), ResourceUtil.getString(messageRes));
            }
        }
    }
}
