package paging;

import com.quanevan.tyty.common.model.LoadCallback;

/**
 * A paged list's cells together with its data: pages are loaded from the delegate, and it tells
 * which rows may be selected.
 */
public interface PagingAdapterDelegate<T> extends PageLoader<T> {
    boolean isItemSelectable(int index, T item);

    void loadPage(int pageIndex, int pageSize, LoadCallback<T> callback);
}
