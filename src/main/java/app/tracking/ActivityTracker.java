package app.tracking;

import android.app.Activity;
import android.view.View;

/**
 * List set-up for the homework template list.
 */
public class ActivityTracker {
    /** The list inside view gets a plain look: no row selector, no over-scroll glow. */
    public static void attach(Activity activity, View view) {
        app.tracker.ActivityTracker.setupListView(activity, view);
    }
}
