package pager;

import android.view.View;

/**
 * Finds a view by id inside a page's view; null when the page is null.
 */
public class ViewFinder {
    public static View find(View parent, int id) {
        return parent == null ? null : parent.findViewById(id);
    }
}
