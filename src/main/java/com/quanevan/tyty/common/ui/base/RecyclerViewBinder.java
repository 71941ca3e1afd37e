package com.quanevan.tyty.common.ui.base;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.quanevan.tyty.common.model.DataPageCallback;
import com.quanevan.tyty.common.model.PagedDataSource;
import com.quanevan.tyty.common.model.UserSelectable;

import java.util.List;

import adapter.SelectionAdapter;

/**
 * 把一个 RecyclerView、一个数据源（UserSelectable 或载入函数）和一个格子适配器（SelectionAdapter）接在一起：
 * start/refresh/reload 时向数据源要数据（pageSize 小于等于 0 时一次要全部）并显示，点格子时告诉监听者。
 */
public class RecyclerViewBinder<T, H extends RecyclerView.ViewHolder> {

    /** 载入从 start 起的 count 条，结果交给 callback（可以用 lambda 写的数据源）。 */
    public interface DataLoader<T> extends UserSelectable<T> {
        @Override
        void load(int start, int count, Callback<T> callback);
    }

    private static final int LAYOUT_GRID = 2;

    private final RecyclerView recyclerView;
    private final RecyclerAdapterBase<T, H> adapter = new RecyclerAdapterBase<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private UserSelectable<T> source;
    private int pageSize;
    private int loadGeneration;

    /**
     * @param decoration 格子间的装饰，可为 null
     * @param layoutType 2 为网格（span 列），其他为线性列表
     * @param span       网格的列数；线性列表时 0 为横排，其他为竖排
     */
    public RecyclerViewBinder(Context context, RecyclerView recyclerView, RecyclerView.ItemDecoration decoration, int layoutType, int span) {
        this.recyclerView = recyclerView;
        if (recyclerView.getLayoutManager() == null) {
            if (layoutType == LAYOUT_GRID) {
                recyclerView.setLayoutManager(new GridLayoutManager(context, Math.max(1, span)));
            } else {
                recyclerView.setLayoutManager(new LinearLayoutManager(context,
                        span == RecyclerView.HORIZONTAL ? RecyclerView.HORIZONTAL : RecyclerView.VERTICAL, false));
            }
        }
        if (decoration != null) {
            recyclerView.addItemDecoration(decoration);
        }
    }

    // ---- 接上数据源和格子 ----

    public void setup(UserSelectable<T> source, SelectionAdapter<T, H> cells, int pageSize) {
        this.source = source;
        this.pageSize = pageSize;
        adapter.setCellAdapter(cells);
        if (recyclerView.getAdapter() != adapter) {
            recyclerView.setAdapter(adapter);
        }
    }

    public void setup(DataLoader<T> loader, SelectionAdapter<T, H> cells, int pageSize) {
        setup((UserSelectable<T>) loader, cells, pageSize);
    }

    public void bind(UserSelectable<T> source, SelectionAdapter<T, H> cells, int pageSize) {
        setup(source, cells, pageSize);
    }

    public void bind(DataLoader<T> loader, SelectionAdapter<T, H> cells, int pageSize) {
        setup(loader, cells, pageSize);
    }

    public void setOnItemClickListener(RecyclerAdapterBase.OnItemClickListener<T, H> listener) {
        adapter.setOnItemClickListener(listener);
    }

    public void setOnItemSelectListener(RecyclerAdapterBase.OnItemSelectListener<T, H> listener) {
        adapter.setOnItemSelectListener(listener);
    }

    // ---- 载入 ----

    /** 向数据源要数据，换掉现有的。 */
    public void reload() {
        if (source == null) {
            return;
        }
        final int generation = ++loadGeneration;
        UserSelectable.Callback<T> callback = new UserSelectable.Callback<T>() {
            @Override
            public void onLoaded(List<? extends T> items, Exception error) {
                showPage(generation, items, error);
            }
        };
        int count = pageSize > 0 ? pageSize : -1;
        if (overridesLoadPageData(source)) {
            ((PagedDataSource<T>) source).loadPageData(0, count, callback);
        } else {
            source.load(0, count, callback);
        }
    }

    public void start() {
        reload();
    }

    public void refresh() {
        reload();
    }

    private void showPage(int generation, List<? extends T> items, Exception error) {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            mainHandler.post(() -> showPage(generation, items, error));
            return;
        }
        // 只用最近一次载入的结果；出错时保留原来的数据
        if (generation != loadGeneration || error != null) {
            return;
        }
        adapter.setItems(items, false);
    }

    /** PagedDataSource 自己按起点分页（覆盖了 loadPageData）时用它载入。 */
    private static boolean overridesLoadPageData(Object source) {
        if (!(source instanceof PagedDataSource)) {
            return false;
        }
        try {
            return source.getClass().getMethod("loadPageData", int.class, int.class, DataPageCallback.class)
                    .getDeclaringClass() != PagedDataSource.class;
        } catch (NoSuchMethodException e) {
            return false;
        }
    }

    // ---- 刷新显示 ----

    /** 数据没变，重画各格。 */
    public void notifyDataChanged() {
        adapter.notifyDataSetChanged();
    }

    public void notifyDataSetChanged() {
        notifyDataChanged();
    }

    public void notifyChanged() {
        notifyDataChanged();
    }

    // ---- 数据与选中 ----

    public int getItemCount() {
        return adapter.getItemCount();
    }

    public int getCount() {
        return getItemCount();
    }

    public T getItem(int position) {
        return adapter.getItem(position);
    }

    public List<T> getItems() {
        return adapter.getItems();
    }

    /** 选中第 position 格；notify 时像点了它一样告诉监听者。 */
    public void selectItem(int position, boolean notify) {
        H holder = null;
        RecyclerView.ViewHolder vh = recyclerView.findViewHolderForAdapterPosition(position);
        if (vh != null) {
            @SuppressWarnings("unchecked")
            H h = (H) vh;
            holder = h;
        }
        adapter.select(position, notify, holder);
    }

    /** 滚到第 position 格；smooth 时平滑滚动。 */
    public void scrollTo(int position, boolean smooth) {
        if (position < 0) {
            return;
        }
        if (smooth) {
            recyclerView.smoothScrollToPosition(position);
        } else {
            recyclerView.scrollToPosition(position);
        }
    }

    public void scrollToPosition(int position, boolean smooth) {
        scrollTo(position, smooth);
    }
}
