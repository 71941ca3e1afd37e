package y9;

import android.view.View;

/**
 * Enables or disables buttons.
 */
public class ActivityTracker {
    /** A disabled button is shown faded. */
    public static void setEnabled(View view, boolean enabled) {
        view.setEnabled(enabled);
        view.setAlpha(enabled ? 1f : 0.4f);
    }
}
