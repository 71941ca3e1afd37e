package utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.util.Log;
import android.view.View;

/**
 * Helpers of the class member list and the expiry dialog: keyboard handling, sizes, and a log
 * record of the dialogs opened.
 */
public class ActivityTracker {
    private static final String TAG = "ActivityTracker";

    /** A touch on one of the views hides the soft keyboard; edit fields are left alone. */
    public static void register(Activity activity, View... views) {
        ui.ActivityTracker.register(activity, views);
    }

    public static int getDimensionPixelSize(Context context, int dimenRes) {
        return context.getResources().getDimensionPixelSize(dimenRes);
    }

    public static void track(Dialog dialog) {
        Log.d(TAG, "dialog " + dialog.getClass().getSimpleName());
    }
}
