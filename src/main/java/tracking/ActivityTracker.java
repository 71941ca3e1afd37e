package tracking;

import android.app.Activity;
import android.app.Dialog;
import android.util.Log;
import android.view.View;

/**
 * Records the dialogs the user opens in the log, beside the clicks ClickTracker records; and sets
 * up lists.
 */
public class ActivityTracker {
    private static final String TAG = "ActivityTracker";

    public static void track(Dialog dialog) {
        Log.d(TAG, "dialog " + dialog.getClass().getSimpleName());
    }

    /** The list inside view gets a plain look: no row selector, no over-scroll glow. */
    public static void attach(Activity activity, View view) {
        app.tracker.ActivityTracker.setupListView(activity, view);
    }
}
