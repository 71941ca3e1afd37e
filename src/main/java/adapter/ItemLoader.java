/*
 * Shows a list as the pages of a ViewPager, one page view per item; the ItemAdapter makes, fills
 * and frees each page. The constructor makes this the pager's adapter. setItems replaces the list
 * and calls notifyDataSetChanged. Because getItemPosition marks every page POSITION_NONE, the
 * pager then destroys each live page (recycleItem) and builds it again in instantiateItem
 * (createView, then bindItem).
 */
package adapter;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows a list of items as the pages of a ViewPager: the item adapter makes, fills and frees the
 * page views.
 */
public class ItemLoader<T> extends PagerAdapter {
    private final LayoutInflater inflater;
    private final ItemAdapter<T> adapter;
    private final List<T> items = new ArrayList<>();
    /**
     * Live page views by position, put in instantiateItem and removed in destroyItem.
     */
    private final SparseArray<View> shown = new SparseArray<>();

    /** Becomes the pager's adapter. */
    public ItemLoader(Context context, ItemAdapter<T> adapter, ViewPager pager) {
        this.inflater = LayoutInflater.from(context);
        this.adapter = adapter;
        pager.setAdapter(this);
    }

    /** The pages anew, one per item. */
    public void setItems(List<T> newItems) {
        // A null list empties the pager. Changes to the caller's list show only after another
        // setItems, since pages are read from this list.
        items.clear();
        if (newItems != null) {
            items.addAll(newItems);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        // instantiateItem returns the page view itself as its key object, so an identity check is
        // enough.
        return view == object;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        View view = adapter.createView(inflater, container);
        adapter.bindItem(position, view, items.get(position));
        container.addView(view);
        shown.put(position, view);
        return view;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        View view = (View) object;
        container.removeView(view);
        // The entry goes only if it still holds this view, so a newer page at the same position is
        // kept.
        if (shown.get(position) == view) {
            shown.remove(position);
        }
        adapter.recycleItem(position, view);
    }

    @Override
    public int getItemPosition(@NonNull Object object) {
        // Pages are made anew after a change.
        return POSITION_NONE;
    }
}
