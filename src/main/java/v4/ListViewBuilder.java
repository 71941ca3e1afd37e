package v4;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * Sizes a list that sits inside a scrolling page: the list is made as tall as all its rows, so the
 * page scrolls instead of the list.
 */
public class ListViewBuilder {
    private static final ListViewBuilder instance = new ListViewBuilder();
    private int listViewId;

    public static ListViewBuilder getInstance() {
        return instance;
    }

    /** The id of the list to size. */
    public ListViewBuilder listViewId(int id) {
        listViewId = id;
        return this;
    }

    /** Sizes the list found in root; nothing happens when there is none or it has no adapter. */
    public void build(View root) {
        View view = root == null ? null : root.findViewById(listViewId);
        if (!(view instanceof ListView)) {
            return;
        }
        ListView list = (ListView) view;
        ListAdapter adapter = list.getAdapter();
        if (adapter == null) {
            return;
        }
        int widthSpec = View.MeasureSpec.makeMeasureSpec(Math.max(0, list.getWidth()), View.MeasureSpec.AT_MOST);
        int height = 0;
        for (int i = 0; i < adapter.getCount(); i++) {
            View row = adapter.getView(i, null, list);
            row.measure(widthSpec, View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            height += row.getMeasuredHeight();
        }
        height += list.getDividerHeight() * Math.max(0, adapter.getCount() - 1);
        height += list.getPaddingTop() + list.getPaddingBottom();
        ViewGroup.LayoutParams params = list.getLayoutParams();
        // Set only on a change, as this runs on every layout pass.
        if (params != null && params.height != height) {
            params.height = height;
            list.setLayoutParams(params);
        }
    }
}
