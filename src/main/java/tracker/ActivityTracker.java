package tracker;

import android.app.Activity;
import android.app.Dialog;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import com.quanevan.tyty.common.R;

/**
 * Set-up helpers of the picker screens: lists, buttons and text, and a log record of the dialogs
 * opened.
 */
public class ActivityTracker {
    private static final String TAG = "ActivityTracker";

    /** The list inside view gets a plain look: no row selector, no over-scroll glow. */
    public static void setupListView(Activity activity, View view) {
        app.tracker.ActivityTracker.setupListView(activity, view);
    }

    /** A disabled button is shown faded. */
    public static void setEnabledState(View view, boolean enabled) {
        app.tracker.ActivityTracker.setEnabledState(view, enabled);
    }

    public static void register(Dialog dialog) {
        Log.d(TAG, "dialog " + dialog.getClass().getSimpleName());
    }

    /** The text gets the normal content size. */
    public static void apply(TextView textView) {
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                textView.getResources().getDimension(R.dimen.text_content_normal_font));
    }
}
