package app.paging;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import java.util.List;

import refresh.RefreshEvent;

/**
 * Paging over a pull-to-refresh layout. It keeps where the next page starts (startIndex, with
 * offset and start as the same place for callers that page by offset) and passes the layout's
 * refresh and load-more gestures to its listener. The loaded page is reported back with
 * finishLoading (by end index) or onPageLoaded (by count).
 */
public class PagedLoader<T> {
    public int startIndex;
    public int endIndex;
    public int offset;
    public int start;
    public final int pageSize;

    private final SmartRefreshLayout layout;
    private final List<T> items;
    private final PageListener listener;

    public PagedLoader(SmartRefreshLayout layout, List<T> items, boolean refreshEnabled, boolean autoRefresh, int pageSize, PageListener listener) {
        this(layout, items, refreshEnabled, autoRefresh, true, pageSize, listener);
    }

    public PagedLoader(SmartRefreshLayout layout, List<T> items, boolean refreshEnabled, boolean autoRefresh, boolean loadMoreEnabled, int pageSize, PageListener listener) {
        this.layout = layout;
        this.items = items;
        this.pageSize = pageSize;
        this.listener = listener;
        moveTo(0);
        if (layout != null) {
            layout.setEnableRefresh(refreshEnabled);
            layout.setEnableLoadMore(loadMoreEnabled);
            layout.setOnRefreshListener(refreshLayout -> {
                reset();
                listener.onRefresh(new RefreshEvent(layout));
            });
            layout.setOnLoadMoreListener(refreshLayout -> listener.onLoadMore(new RefreshEvent(layout)));
        }
        if (autoRefresh) {
            refresh();
        }
    }

    private void moveTo(int next) {
        startIndex = next;
        offset = next;
        start = next;
        endIndex = next + pageSize;
    }

    /** Back to the first page; load-more is possible again. */
    public void reset() {
        moveTo(0);
        if (layout != null) {
            layout.setNoMoreData(false);
        }
    }

    /** Loads the first page again. */
    public void refresh() {
        reset();
        listener.onRefresh(new RefreshEvent(layout));
    }

    /** start is set to where the next page begins. */
    public void nextPage() {
        start = offset;
    }

    /** The page ending at end was loaded (or failed); noMore: it was the last one. */
    public void finishLoading(boolean success, boolean noMore, int end) {
        if (success) {
            moveTo(end);
        }
        finishGesture(success, noMore);
    }

    /** A page of count items was requested and loaded (or failed). */
    public void onPageLoaded(boolean success, boolean noMore, int count) {
        if (success) {
            moveTo(offset + count);
        }
        finishGesture(success, noMore);
    }

    private void finishGesture(boolean success, boolean noMore) {
        if (layout == null) {
            return;
        }
        layout.finishRefresh();
        layout.finishLoadMore();
        if (success) {
            // An empty list has nothing to continue from.
            layout.setNoMoreData(noMore || (items != null && items.isEmpty()));
        }
    }

    /** What the loader asks of its user. */
    public interface PageListener {
        void onRefresh(RefreshEvent event);

        void onLoadMore(RefreshEvent event);
    }

    /** The same listener under the name some screens use. */
    public interface PagedLoaderListener extends PageListener {
    }
}
