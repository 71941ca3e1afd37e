package adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Makes and fills the item views of a list or pager, and hears taps on them.
 */
public interface ItemAdapter<T> {
    View createItemView(LayoutInflater inflater, ViewGroup container);

    void bindItemView(int position, View view, T item);

    void onItemClick(int position, View view);
}
