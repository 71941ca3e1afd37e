package adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Makes, fills and frees the pages of a pager, one page per item.
 */
public interface ItemAdapter<T> {
    View createView(LayoutInflater inflater, ViewGroup parent);

    void bindItem(int position, View itemView, T item);

    /** The page at position left the pager; itemView may be reused. */
    void recycleItem(int position, View itemView);
}
