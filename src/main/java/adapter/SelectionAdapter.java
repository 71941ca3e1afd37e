package adapter;

import android.view.ViewGroup;

/**
 * Makes and fills the cells of a list of T shown through holders H (RecyclerView view holders). The list calls
 * createViewHolder and bindViewHolder; an implementer overrides one creating name
 * (createViewHolder or onCreateViewHolder) and one binding name (bindViewHolder,
 * onBindViewHolder, bindHolder, bindItem or bindGradeItem): each name hands on to the next.
 */
public interface SelectionAdapter<T, H> {

    default H createViewHolder(ViewGroup parent, int viewType) {
        return onCreateViewHolder(parent, viewType);
    }

    default H onCreateViewHolder(ViewGroup parent, int viewType) {
        throw new UnsupportedOperationException(getClass().getName() + " makes no cells");
    }

    default void bindViewHolder(H holder, int position, T item) {
        onBindViewHolder(holder, position, item);
    }

    default void onBindViewHolder(H holder, int position, T item) {
        bindHolder(holder, position, item);
    }

    default void bindHolder(H holder, int position, T item) {
        bindItem(holder, position, item);
    }

    default void bindItem(H holder, int position, T item) {
        bindGradeItem(holder, position, item);
    }

    /** The last name: a cell whose implementer overrides no binding name stays as created. */
    default void bindGradeItem(H holder, int position, T item) {
    }
}
