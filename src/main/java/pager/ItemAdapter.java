package pager;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Makes and fills the pages of a pager, one page per item, and hears which page is shown.
 */
public interface ItemAdapter<T> {
    View createItemView(LayoutInflater inflater, ViewGroup group);

    void bindItem(int position, View item, T data);

    /** The page at position became the current one. */
    void onItemShown(int position, View item);
}
