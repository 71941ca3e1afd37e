package pager;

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
 * Shows a list of items as the pages of a ViewPager: the item adapter makes and fills the page
 * views and hears which page is shown.
 */
public class ItemLoader<T> extends PagerAdapter {
    private final LayoutInflater inflater;
    private final ItemAdapter<T> adapter;
    private final ViewPager pager;
    private final List<T> items = new ArrayList<>();
    private final SparseArray<View> shown = new SparseArray<>();
    private int lastShown = -1;

    /** Becomes the pager's adapter. */
    public ItemLoader(Context context, ItemAdapter<T> adapter, ViewPager pager) {
        this.inflater = LayoutInflater.from(context);
        this.adapter = adapter;
        this.pager = pager;
        pager.setAdapter(this);
    }

    /** The pages anew, one per item. */
    public void setItems(List<T> newItems) {
        items.clear();
        if (newItems != null) {
            items.addAll(newItems);
        }
        refresh();
    }

    public List<T> getItems() {
        return items;
    }

    /** Every page is made and filled again. */
    public void refresh() {
        lastShown = -1;
        notifyDataSetChanged();
    }

    /** The page view being shown, or null. */
    public View getCurrentView() {
        return shown.get(pager.getCurrentItem());
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        return view == object;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        View view = adapter.createItemView(inflater, container);
        adapter.bindItem(position, view, items.get(position));
        container.addView(view);
        shown.put(position, view);
        return view;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        View view = (View) object;
        container.removeView(view);
        if (shown.get(position) == view) {
            shown.remove(position);
        }
    }

    @Override
    public void setPrimaryItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        super.setPrimaryItem(container, position, object);
        if (position != lastShown && position < items.size()) {
            lastShown = position;
            adapter.onItemShown(position, (View) object);
        }
    }

    @Override
    public int getItemPosition(@NonNull Object object) {
        // Pages are made anew after a change.
        return POSITION_NONE;
    }
}
