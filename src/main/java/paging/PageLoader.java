package paging;

import android.view.View;
import android.view.ViewGroup;

/**
 * Makes and fills the cells of a paged list. A cell is made by createView (also called createCell
 * and createCellView) and filled by bindCell (also bindItem, bindView, bindPaperCell):
 * implementers override one name of each, and each name calls the next.
 */
public interface PageLoader<T> {
    /** The class of the holder kept in each cell's tag. */
    Class<?> getCellClass();

    void setCellVisible(View cellView, boolean visible);

    default View createView(ViewGroup parent) {
        return createCellView(parent);
    }

    default View createCellView(ViewGroup parent) {
        return createCell(parent);
    }

    default View createCell(ViewGroup parent) {
        return createView(parent);
    }

    default void bindCell(int index, View cellView, T data) {
        bindItem(index, cellView, data);
    }

    default void bindItem(int index, View cellView, T data) {
        bindView(index, cellView, data);
    }

    default void bindView(int index, View cellView, T data) {
        bindPaperCell(index, cellView, data);
    }

    default void bindPaperCell(int index, View cellView, T data) {
        bindCell(index, cellView, data);
    }
}
