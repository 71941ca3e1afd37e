package pullrefresh;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshAdapterViewBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.quanevan.tyty.common.model.UserSelectable;

import java.util.ArrayList;
import java.util.List;

/**
 * Drives a pull-to-refresh list of T: asks its source (a UserSelectable) for the rows page by page
 * (start offset and count), makes each row with the holder factory (the row view's tag is its
 * holder H) and lets the page fill it through the item binder. Pulling down reloads from the top;
 * reaching the last row loads the next page while the last page came back full. While the list
 * is inactive, loads wait until it is active again.
 */
public class PullRefreshController<T, V extends AbsListView, H> {

    /** Makes one row view; its tag is the row's holder. */
    public interface HolderFactory<H> {
        View createView(ViewGroup parent);
    }

    /** Fills a row's holder with its item. */
    public interface ItemBinder<T, H> {
        void bind(int position, T item, H holder);
    }

    /** A holder that shows its item by itself; the page's binder runs after it. */
    public interface RowHolder<T> {
        void bind(int position, T item);
    }

    private final Context context;
    private final UserSelectable<T> source;
    private final HolderFactory<H> factory;
    private final PullToRefreshAdapterViewBase<V> listView;
    private final int pageSize;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<T> items = new ArrayList<>();
    private final RowAdapter rowAdapter = new RowAdapter();

    private ItemBinder<T, H> binder;
    private listener.SpeedDialog<T> clickListener;
    private adapter.SpeedDialog<T> selectListener;
    private View emptyView;
    private boolean emptyAfterLoad;
    private boolean pullEnabled = true;
    private boolean loadMoreEnabled;
    private boolean hasMore;
    private boolean loading;
    private boolean loadedOnce;
    private boolean active = true;
    private boolean released;
    private Runnable pendingLoad;
    /** Bumped by every new load from the top, so answers to older requests are dropped. */
    private int generation;

    public PullRefreshController(Context context, UserSelectable<T> source, HolderFactory<H> factory,
                                 PullToRefreshAdapterViewBase<V> listView, int pageSize) {
        this.context = context;
        this.source = source;
        this.factory = factory;
        this.listView = listView;
        this.pageSize = pageSize;
        this.loadMoreEnabled = pageSize > 0;
        listView.setAdapter(rowAdapter);
        listView.setOnItemClickListener((parent, view, position, id) -> onRowClick(position));
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<V>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<V> refreshView) {
                refresh();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<V> refreshView) {
                if (!loadMore()) {
                    refreshView.onRefreshComplete();
                }
            }
        });
        applyMode();
    }

    // ---- set up ----

    public void setItemBinder(ItemBinder<T, H> binder) {
        this.binder = binder;
        rowAdapter.notifyDataSetChanged();
    }

    public void setViewBinder(ItemBinder<T, H> binder) {
        setItemBinder(binder);
    }

    /** A tap on a row; the listener's answer is not needed here. */
    public void setOnItemClickListener(listener.SpeedDialog<T> listener) {
        this.clickListener = listener;
    }

    public void setItemListener(adapter.SpeedDialog<T> listener) {
        this.selectListener = listener;
    }

    /**
     * The view shown in place of the rows while there are none. afterLoad: shown only once the
     * first page has come back, so it does not flash before the data.
     */
    public void setEmptyView(View view, boolean afterLoad) {
        this.emptyView = view;
        this.emptyAfterLoad = afterLoad;
        if (!afterLoad || loadedOnce) {
            listView.setEmptyView(view);
        }
    }

    /** An empty view of an icon, a title and a hint (empty texts are left out). */
    public void setEmptyView(int iconRes, String title, String hint) {
        setEmptyView(buildEmptyView(iconRes, title, hint, null), true);
    }

    public void setEmptyView(int iconRes, int titleRes, int hintRes) {
        setEmptyView(iconRes, text(titleRes), text(hintRes));
    }

    /** An empty view of an icon, a header and two lines of content. */
    public void setEmptyViewRes(int iconRes, int headerRes, int contentRes, int content2Res) {
        setEmptyView(buildEmptyView(iconRes, text(headerRes), text(contentRes), text(content2Res)), true);
    }

    public void setPullEnabled(boolean enabled) {
        this.pullEnabled = enabled;
        applyMode();
    }

    /**
     * Rows keep coming page by page as the list reaches its end, also by pulling up there; the
     * first page is loaded now (as prepare does).
     */
    public void enableLoadMore() {
        this.loadMoreEnabled = true;
        applyMode();
        prepare();
    }

    /** While inactive, loads are held back and the last one asked for runs on becoming active. */
    public void setActive(boolean active) {
        this.active = active;
        if (active && pendingLoad != null) {
            Runnable run = pendingLoad;
            pendingLoad = null;
            run.run();
        }
    }

    // ---- loading ----

    /** Loads the first page, once. */
    public void prepare() {
        if (!loadedOnce && !loading) {
            reload();
        }
    }

    public void start() {
        prepare();
    }

    public void load() {
        prepare();
    }

    /** Loads from the top again; the rows shown stay until the new ones come. */
    public void refresh() {
        requestFromTop(false);
    }

    /** Clears the rows and loads from the top again. */
    public void reload() {
        requestFromTop(true);
    }

    /** Loads again the rows already loaded, in place. */
    public void refreshCurrent() {
        int count = pageSize <= 0 ? 0 : Math.max(items.size(), pageSize);
        runWhenActive(() -> request(0, count, true, false));
    }

    public int getCount() {
        return items.size();
    }

    /** Stops using the list: later answers are dropped and the rows cleared. */
    public void release() {
        released = true;
        generation++;
        pendingLoad = null;
        mainHandler.removeCallbacksAndMessages(null);
        items.clear();
        rowAdapter.notifyDataSetChanged();
    }

    private void requestFromTop(boolean clear) {
        runWhenActive(() -> {
            if (clear) {
                items.clear();
                rowAdapter.notifyDataSetChanged();
            }
            request(0, pageSize, true, false);
        });
    }

    private boolean loadMore() {
        if (!loadMoreEnabled || !hasMore || loading || released || !active) {
            return false;
        }
        request(items.size(), pageSize, false, true);
        return true;
    }

    private void runWhenActive(Runnable load) {
        if (released) {
            return;
        }
        if (active) {
            load.run();
        } else {
            pendingLoad = load;
        }
    }

    private void request(int start, int count, boolean fromTop, boolean more) {
        if (fromTop) {
            generation++;
        }
        final int requestGeneration = generation;
        loading = true;
        source.load(start, count, (list, error) -> mainHandler.post(() -> {
            if (released || requestGeneration != generation) {
                return;
            }
            onPageLoaded(list, error, fromTop, count);
        }));
    }

    private void onPageLoaded(List<? extends T> list, Exception error, boolean fromTop, int count) {
        loading = false;
        listView.onRefreshComplete();
        if (error != null) {
            if (items.isEmpty()) {
                loadedOnce = false;
                if (emptyView != null && emptyAfterLoad) {
                    listView.setEmptyView(null);
                }
            }
            return;
        }
        loadedOnce = true;
        if (emptyView != null && emptyAfterLoad) {
            listView.setEmptyView(emptyView);
        }
        if (fromTop) {
            items.clear();
        }
        if (list != null) {
            items.addAll(list);
        }
        hasMore = count > 0 && list != null && list.size() >= count;
        rowAdapter.notifyDataSetChanged();
    }

    private void onRowClick(int position) {
        // A list with a header counts it as a position; rows start after the headers.
        int index = position;
        if (listView.getRefreshableView() instanceof android.widget.ListView) {
            index -= ((android.widget.ListView) listView.getRefreshableView()).getHeaderViewsCount();
        }
        if (index < 0 || index >= items.size()) {
            return;
        }
        T item = items.get(index);
        if (clickListener != null) {
            clickListener.onItemClick(index, item);
        }
        if (selectListener != null) {
            selectListener.onItemSelected(index, item);
        }
    }

    private void applyMode() {
        PullToRefreshBase.Mode mode;
        if (pullEnabled) {
            mode = loadMoreEnabled ? PullToRefreshBase.Mode.BOTH : PullToRefreshBase.Mode.PULL_FROM_START;
        } else {
            mode = loadMoreEnabled ? PullToRefreshBase.Mode.PULL_FROM_END : PullToRefreshBase.Mode.DISABLED;
        }
        listView.setMode(mode);
    }

    // ---- empty view ----

    private String text(int resId) {
        return resId == 0 ? null : context.getString(resId);
    }

    private View buildEmptyView(int iconRes, String title, String line1, String line2) {
        LinearLayout box = new LinearLayout(context);
        box.setOrientation(LinearLayout.VERTICAL);
        box.setGravity(Gravity.CENTER);
        int pad = dp(24);
        box.setPadding(pad, pad, pad, pad);
        if (iconRes != 0) {
            ImageView icon = new ImageView(context);
            icon.setImageResource(iconRes);
            box.addView(icon, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        addLine(box, title, 16, Color.parseColor("#333333"));
        addLine(box, line1, 14, Color.parseColor("#999999"));
        addLine(box, line2, 14, Color.parseColor("#999999"));
        return box;
    }

    private void addLine(LinearLayout box, String text, int sp, int color) {
        if (text == null || text.isEmpty()) {
            return;
        }
        TextView view = new TextView(context);
        view.setText(text);
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, sp);
        view.setTextColor(color);
        view.setGravity(Gravity.CENTER);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.topMargin = dp(8);
        box.addView(view, lp);
    }

    private int dp(int value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, context.getResources().getDisplayMetrics());
    }

    // ---- rows ----

    private class RowAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @SuppressWarnings("unchecked")
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView != null ? convertView : factory.createView(parent);
            T item = items.get(position);
            H holder = (H) view.getTag();
            if (holder instanceof RowHolder) {
                ((RowHolder<T>) holder).bind(position, item);
            }
            if (binder != null) {
                binder.bind(position, item, holder);
            }
            if (position == items.size() - 1) {
                // Asked after this bind returns, not while the list is laying out.
                mainHandler.post(PullRefreshController.this::loadMore);
            }
            return view;
        }
    }
}
