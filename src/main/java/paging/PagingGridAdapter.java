/*
 * Keeps one list of loaded items and feeds it to the list or grid through the inner CellAdapter. A
 * load either starts at 0 and replaces the list, or starts at the current size and appends to it.
 * Each load takes a new generation number, and a page is applied only while its number is still
 * current and release has not run, so a refresh that overtakes a next-page load wins. Results
 * reach the main thread before they touch the view. Each public load method calls init first, so
 * the view is wired before any page arrives.
 */
package paging;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshAdapterViewBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.quanevan.tyty.common.model.LoadCallback;
import com.quanevan.tyty.common.model.UserSelectable;

import java.util.ArrayList;
import java.util.List;

import app.paging.PagingSource;
import callback.ResultCallback;
import cells.CellBinder;
import listcells.ItemClickListener;
import resources.ResourceUtil;

/**
 * The adapter of a paged list or grid inside a pull-to-refresh view. Pages come from the source
 * (by start index and count; a page size of -1 loads everything in one call), cells are made and
 * filled by the cell loader. Pulling down reloads from the start; scrolling to the end loads the
 * next page while the last page was full. While the list is empty an empty view (icon, title,
 * message) is shown.
 *
 * @param <T> the items
 * @param <V> the list or grid inside the pull-to-refresh view
 */
public class PagingGridAdapter<T, V extends AbsListView> {
    /**
     * Colour of the empty view's link when the caller passes 0.
     */
    private static final int LINK_COLOR = 0xFF3B8CFF;
    private final Context context;
    private final UserSelectable<T> source;
    private final PageLoader<T> cells;
    private final PullToRefreshAdapterViewBase<V> refreshView;
    private final int pageSize;
    private PagingAdapterDelegate<T> delegate;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<T> data = new ArrayList<>();
    private final CellAdapter adapter = new CellAdapter();

    /**
     * attached is set once by init, and released is set once by release. Together they make init
     * run at most once, and never after release.
     */
    private boolean attached;
    private boolean released;
    /**
     * loading is true from a request until its page is applied. While it is set, loadMore does
     * nothing, so scrolling at the end does not stack requests.
     */
    private boolean loading;
    /**
     * hasMore is true only when the last page came back full.
     */
    private boolean hasMore;
    private boolean refreshable = true;
    private boolean loadMoreEnabled = true;
    /** Bumped by every new load and by release, so late pages of older loads are dropped. */
    private int generation;

    private ItemClickListener<T> itemClickListener;
    private View emptyView;
    private CellBinder<Object> headerBinder;
    private Object headerCell;
    private Object headerData;

    public PagingGridAdapter(Context context, UserSelectable<T> source, PageLoader<T> cells,
                             PullToRefreshAdapterViewBase<V> refreshView, int pageSize) {
        this.context = context;
        this.source = source;
        this.cells = cells;
        this.refreshView = refreshView;
        this.pageSize = pageSize;
    }

    /**
     * The PagingSource is passed both as the source and as the cell loader, so one object loads
     * pages and makes the cells.
     */
    public PagingGridAdapter(Context context, PagingSource<T> source, PullToRefreshAdapterViewBase<V> refreshView, int pageSize) {
        this(context, source, source, refreshView, pageSize);
    }

    /** Pages and cells from a delegate, which also tells which rows may be tapped. */
    public PagingGridAdapter(Context context, PagingAdapterDelegate<T> delegate, PageLoader<T> cells,
                             PullToRefreshAdapterViewBase<V> refreshView, int pageSize) {
        // The anonymous source forwards loadPage to the delegate. The delegate is also kept so
        // that taps can ask isItemSelectable.
        this(context, new UserSelectable<T>() {
            @Override
            public void loadPage(int start, int count, LoadCallback<T> callback) {
                delegate.loadPage(start, count, callback);
            }
        }, cells, refreshView, pageSize);
        this.delegate = delegate;
    }

    /** Puts the adapter and its listeners on the view; loads nothing. */
    public void init() {
        // Calling init again, or calling it after release, is a no-op. This is why every load
        // method can call it safely.
        if (attached || released) {
            return;
        }
        attached = true;
        V list = refreshView.getRefreshableView();
        // The refreshable flag may have been set before attach; it takes effect here.
        refreshView.setMode(refreshable ? PullToRefreshBase.Mode.PULL_FROM_START : PullToRefreshBase.Mode.DISABLED);
        refreshView.setOnRefreshListener((PullToRefreshBase.OnRefreshListener<V>) view -> refresh());
        refreshView.setAdapter(adapter);
        if (source.isMultiSelect()) {
            list.setChoiceMode(AbsListView.CHOICE_MODE_MULTIPLE);
        }
        refreshView.setOnItemClickListener((parent, view, position, id) -> {
            // List positions count the header rows. With one header, position 3 is item 2, and a
            // tap on the header gives -1 and is ignored.
            int index = position - headerCount();
            if (itemClickListener != null && index >= 0 && index < data.size()
                    && (delegate == null || delegate.isItemSelectable(index, data.get(index)))) {
                itemClickListener.onItemClick(index, data.get(index));
            }
        });
        // Long presses are wired only when the source is a PagingSource; otherwise they pass
        // through.
        if (source instanceof PagingSource) {
            PagingSource<T> pagingSource = (PagingSource<T>) source;
            list.setOnItemLongClickListener((parent, view, position, id) -> {
                int index = position - headerCount();
                return index >= 0 && index < data.size() && pagingSource.onCellLongClick(index, data.get(index));
            });
        }
        list.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Fires once the last row is on screen. For example, with first 10, 5 visible and
                // 15 in total, 15 >= 15 triggers it. The check repeats on every scroll callback,
                // and loadMore's loading flag drops the repeats.
                if (visibleItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount) {
                    loadMore();
                }
            }
        });
    }

    public void setup() {
        init();
    }

    /** Attaches and loads the first page. */
    public void start() {
        init();
        // Unlike refresh, this clears the shown items before loading.
        reload();
    }

    /**
     * startLoad, loadFirst, loadFirstPage and load all do the same as start.
     */
    public void startLoad() {
        start();
    }

    public void loadFirst() {
        start();
    }

    public void loadFirstPage() {
        start();
    }

    public void load() {
        start();
    }

    /** Loads the first page again; the shown items stay until it arrives. */
    public void refresh() {
        init();
        // replace is true, so the old items are swapped out only when the new page arrives. If the
        // load fails, they stay.
        loadFrom(0, firstPageCount(), true);
    }

    /** Empties the list and loads the first page again. */
    public void reload() {
        init();
        data.clear();
        adapter.notifyDataSetChanged();
        loadFrom(0, firstPageCount(), true);
    }

    public void resetAndReload() {
        reload();
    }

    /** Loads again as many items as are shown now (at least one page). */
    public void refreshCurrent() {
        init();
        // A pageSize of 0 or less is passed through, and -1 loads everything. Otherwise the larger
        // of one page and the shown count is used. With pageSize 20 and 45 items shown, 45 are
        // reloaded; with 5 shown, 20 are reloaded.
        int count = pageSize <= 0 ? pageSize : Math.max(pageSize, data.size());
        loadFrom(0, count, true);
    }

    /** Loads every item in one request. */
    public void loadAllPages() {
        init();
        loadFrom(0, -1, true);
    }

    /**
     * A pageSize of -1 is passed on as is, so the first load fetches everything.
     */
    private int firstPageCount() {
        return pageSize;
    }

    private void loadMore() {
        // A pageSize of 0 or less means the list is not paged, so it never loads more.
        if (!attached || released || loading || !hasMore || !loadMoreEnabled || pageSize <= 0) {
            return;
        }
        // The next page starts right after the last item held and is appended to it.
        loadFrom(data.size(), pageSize, false);
    }

    private void loadFrom(int start, int count, boolean replace) {
        if (released) {
            return;
        }
        // Taking a new token makes any page still in flight from an older load stale.
        final int token = ++generation;
        loading = true;
        source.load(start, count, (items, error) -> {
            // The callback may arrive on any thread. It runs directly on the main thread and is
            // posted there otherwise, so data and the views change only on the main thread.
            if (Looper.myLooper() == Looper.getMainLooper()) {
                onPage(token, count, replace, items, error);
            } else {
                handler.post(() -> onPage(token, count, replace, items, error));
            }
        });
    }

    private void onPage(int token, int count, boolean replace, List<? extends T> items, Exception error) {
        // A stale or released page is dropped without touching loading. Any newer load has already
        // set that flag itself.
        if (token != generation || released) {
            return;
        }
        loading = false;
        // Ends the pull spinner on success and on failure alike.
        refreshView.onRefreshComplete();
        // Only an error with no items is a failure. An error that comes with items still applies
        // the items.
        if (error != null && items == null) {
            // 失败：已显示的保留，可以再下拉重试
            adapter.notifyDataSetChanged();
            return;
        }
        if (replace) {
            data.clear();
        }
        int size = items == null ? 0 : items.size();
        if (items != null) {
            data.addAll(items);
        }
        // For example, asking for 20 and getting 20 keeps paging, and getting 7 stops it. A count
        // of -1 (load everything) never pages.
        hasMore = count > 0 && size >= count;
        notifyDataChanged();
    }

    public void notifyDataChanged() {
        // The header is filled again before the rows, so it follows each change of the items.
        bindHeader();
        adapter.notifyDataSetChanged();
    }

    public void notifyChanged() {
        notifyDataChanged();
    }

    public void notifyDataSetChanged() {
        notifyDataChanged();
    }

    public void notifyItemsChanged() {
        notifyDataChanged();
    }

    /** Fills the cells on screen again. */
    public void updateVisibleCells() {
        // Child i of the list is at position first + i. Header children get a negative index and
        // are skipped.
        V list = refreshView.getRefreshableView();
        int first = list.getFirstVisiblePosition() - headerCount();
        for (int i = 0; i < list.getChildCount(); i++) {
            int index = first + i;
            if (index >= 0 && index < data.size()) {
                cells.bindCell(index, list.getChildAt(i), data.get(index));
            }
        }
    }

    /** Tells the cells on screen whether the page is seen. */
    public void setVisibleToUser(boolean visible) {
        V list = refreshView.getRefreshableView();
        int first = list.getFirstVisiblePosition() - headerCount();
        for (int i = 0; i < list.getChildCount(); i++) {
            int index = first + i;
            if (index >= 0 && index < data.size()) {
                // Uses the same mapping of child to item as updateVisibleCells, so header children
                // are skipped.
                cells.setCellVisible(list.getChildAt(i), visible);
            }
        }
    }

    /**
     * Returns the held list itself. Changes made through it show only after notifyDataChanged.
     */
    public List<T> getData() {
        return data;
    }

    public List<T> getDataList() {
        return data;
    }

    public List<T> getItems() {
        return data;
    }

    public T getItem(int index) {
        // An index outside the list throws, as ArrayList does.
        return data.get(index);
    }

    public int getCount() {
        return data.size();
    }

    /** Shows the given items instead of loaded pages. */
    public void setItems(List<? extends T> items) {
        init();
        // Bumping the generation drops pages still in flight. With hasMore false, scrolling to the
        // end loads nothing on top of the given items.
        generation++;
        loading = false;
        refreshView.onRefreshComplete();
        hasMore = false;
        data.clear();
        if (items != null) {
            data.addAll(items);
        }
        notifyDataChanged();
    }

    /** Shows (false) or hides (true) the empty view. */
    public void setHasContent(boolean hasContent) {
        if (emptyView != null) {
            emptyView.setVisibility(hasContent ? View.GONE : View.VISIBLE);
        }
    }

    public void setRefreshable(boolean refreshable) {
        this.refreshable = refreshable;
        // Before attach the flag is only stored, and init applies it.
        if (attached) {
            refreshView.setMode(refreshable ? PullToRefreshBase.Mode.PULL_FROM_START : PullToRefreshBase.Mode.DISABLED);
        }
    }

    public void setLoadMoreEnabled(boolean enabled) {
        // Read only by loadMore, so a request already running still completes.
        this.loadMoreEnabled = enabled;
    }

    public void setShowLoadMore(boolean show) {
        setLoadMoreEnabled(show);
    }

    public void setItemClickListener(ItemClickListener<T> listener) {
        this.itemClickListener = listener;
    }

    public void setOnItemClickListener(ItemClickListener<T> listener) {
        setItemClickListener(listener);
    }

    public void setOnItemClick(ItemClickListener<T> listener) {
        setItemClickListener(listener);
    }

    /**
     * A header row above the list items (lists only), made by the binder and filled with data each
     * time the items change.
     */
    @SuppressWarnings("unchecked")
    public <H> void setHeader(CellBinder<H> binder, Object data) {
        // Grids take no header; for them the call does nothing.
        V list = refreshView.getRefreshableView();
        if (!(list instanceof ListView)) {
            return;
        }
        View headerView = binder.createCellView(LayoutInflater.from(context), list);
        Object tag = headerView.getTag();
        // The header's holder is taken from the view's tag. If the tag is not of the binder's cell
        // class, headerCell stays null and bindHeader never fills it.
        headerCell = binder.getCellClass().isInstance(tag) ? tag : null;
        headerBinder = (CellBinder<Object>) binder;
        headerData = data;
        ((ListView) list).addHeaderView(headerView, null, false);
        bindHeader();
    }

    private void bindHeader() {
        if (headerBinder != null && headerCell != null) {
            // The header is always bound as index 0, with false as the last flag.
            headerBinder.bindCell(0, headerData, headerCell, false);
        }
    }

    private int headerCount() {
        V list = refreshView.getRefreshableView();
        // Grids never have headers, so their positions need no shift.
        return list instanceof ListView ? ((ListView) list).getHeaderViewsCount() : 0;
    }

    public void setEmptyView(int iconId, String title, String message) {
        setEmptyView(iconId, title, message, 0, false, null, null);
    }

    /** With the name of what the user can do about it (an upload...) under the message. */
    public void setEmptyView(int iconId, String title, String message, String actionText) {
        // With message "No files" and action "Upload" the text is "No files\nUpload", and "Upload"
        // becomes the link. If either part is empty, the other is used alone.
        String text = TextUtils.isEmpty(message) ? actionText : TextUtils.isEmpty(actionText) ? message : message + "\n" + actionText;
        setEmptyView(iconId, title, text, 0, false, null, actionText);
    }

    public void setEmptyTip(int iconId, String title, String message) {
        setEmptyView(iconId, title, message);
    }

    public void setEmptyViewRes(int iconId, int titleId) {
        setEmptyView(iconId, ResourceUtil.getString(titleId), null);
    }

    public void setEmptyState(int iconId, int titleId) {
        setEmptyViewRes(iconId, titleId);
    }

    /** Title, then the message and its hint on two lines. */
    public void setEmptyViewRes(int iconId, int titleId, int messageId, int hintId) {
        // Three resource strings: the title alone, then the message and hint joined by a newline.
        setEmptyView(iconId, ResourceUtil.getString(titleId),
                ResourceUtil.getString(messageId) + "\n" + ResourceUtil.getString(hintId));
    }

    /** The whole message is the link. */
    public void setEmptyView(int iconId, String title, String message, int linkColor, boolean clickable,
                             ResultCallback<Integer> action) {
        // Passing the message as linkText makes its first occurrence, the whole message, the link.
        setEmptyView(iconId, title, message, linkColor, clickable, action, message);
    }

    /**
     * An empty view whose message has a link: linkText (a part of message) is shown in linkColor
     * (0: the app's blue) and, when clickable, runs action. An empty linkText: no link.
     */
    public void setEmptyView(int iconId, String title, String message, int linkColor, boolean clickable,
                             ResultCallback<Integer> action, String linkText) {
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER);
        // An icon id of 0 adds no icon.
        if (iconId != 0) {
            ImageView icon = new ImageView(context);
            icon.setImageResource(iconId);
            layout.addView(icon, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        if (!TextUtils.isEmpty(title)) {
            layout.addView(emptyText(title, 16, Color.DKGRAY));
        }
        if (!TextUtils.isEmpty(message)) {
            TextView text = emptyText(message, 14, Color.GRAY);
            // Only the first occurrence of linkText is styled. If it is not found, the message
            // stays plain text.
            int at = TextUtils.isEmpty(linkText) ? -1 : message.indexOf(linkText);
            if (at >= 0) {
                SpannableString span = new SpannableString(message);
                int end = at + linkText.length();
                span.setSpan(new ForegroundColorSpan(linkColor != 0 ? linkColor : LINK_COLOR), at, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                if (clickable && action != null) {
                    span.setSpan(new ClickableSpan() {
                        @Override
                        public void onClick(View widget) {
                            // The action always gets 0.
                            action.onResult(0);
                        }
                    }, at, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    // The link movement method lets the text view pass taps to the ClickableSpan;
                    // without it the link does not react.
                    text.setMovementMethod(LinkMovementMethod.getInstance());
                }
                text.setText(span);
            }
            layout.addView(text);
        }
        if (emptyView != null && emptyView.getParent() instanceof ViewGroup) {
            // The list's empty view is replaced: the old one goes.
            ((ViewGroup) emptyView.getParent()).removeView(emptyView);
        }
        // The new layout becomes the view that setHasContent later shows or hides.
        emptyView = layout;
        refreshView.setEmptyView(layout);
    }

    private TextView emptyText(String text, int sizeSp, int color) {
        TextView view = new TextView(context);
        view.setText(text);
        view.setTextSize(sizeSp);
        view.setTextColor(color);
        view.setGravity(Gravity.CENTER);
        // 8 dp turned into pixels, so a density of 2 gives 16 px. There is no bottom padding.
        int pad = (int) (8 * context.getResources().getDisplayMetrics().density);
        view.setPadding(pad, pad, pad, 0);
        return view;
    }

    /** Stops loading; late pages are dropped. */
    public void release() {
        // Listeners stay on the view, but released blocks init, loads and pages. Removing the
        // handler's callbacks drops pages already posted to the main thread.
        released = true;
        generation++;
        itemClickListener = null;
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * Serves only the held items. Header rows are kept by the ListView itself and are not counted
     * here.
     */
    private class CellAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return data.size();
        }

        @Override
        public Object getItem(int position) {
            return data.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The id is the position, so it changes when items shift.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View cell = convertView;
            if (cell == null) {
                // A cell is made only when none is recycled, but it is bound on every call, so a
                // recycled cell always shows its new item.
                cell = cells.createView(parent);
            }
            cells.bindCell(position, cell, data.get(position));
            return cell;
        }
    }
}
