package viewtools;

import android.view.View;

/**
 * Shows or hides views.
 */
public class ActivityTracker {
    /** Hidden views take no space. */
    public static void setVisible(View view, boolean visible) {
        if (view != null) {
            view.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }
}
