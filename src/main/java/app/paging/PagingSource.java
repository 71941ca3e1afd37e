package app.paging;

import com.quanevan.tyty.common.model.UserSelectable;

import paging.PageLoader;

/**
 * A screen that both loads the pages of a list and makes its cells; a long press on a cell is
 * passed to it.
 */
public interface PagingSource<T> extends UserSelectable<T>, PageLoader<T> {
    /** true when the long press was used. */
    default boolean onCellLongClick(int position, T item) {
        return false;
    }
}
