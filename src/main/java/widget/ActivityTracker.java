package widget;

import android.app.Activity;
import android.view.View;

/**
 * List set-up for the task assigning list.
 */
public class ActivityTracker {
    /** The list inside view gets a plain look: no row selector, no over-scroll glow. */
    public static void track(Activity activity, View view) {
        app.tracker.ActivityTracker.setupListView(activity, view);
    }
}
