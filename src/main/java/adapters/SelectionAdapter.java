package adapters;

import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

/**
 * A cell adapter for a list of T whose cells are plain RecyclerView holders: the implementer makes
 * a cell in onCreateItemHolder and fills it in onBindItem.
 */
public interface SelectionAdapter<T> extends adapter.SelectionAdapter<T, RecyclerView.ViewHolder> {

    RecyclerView.ViewHolder onCreateItemHolder(ViewGroup parent, int viewType);

    void onBindItem(RecyclerView.ViewHolder holder, int position, T item);

    @Override
    default RecyclerView.ViewHolder createViewHolder(ViewGroup parent, int viewType) {
        return onCreateItemHolder(parent, viewType);
    }

    @Override
    default void bindViewHolder(RecyclerView.ViewHolder holder, int position, T item) {
        onBindItem(holder, position, item);
    }
}
