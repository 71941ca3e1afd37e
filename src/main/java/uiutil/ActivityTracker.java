/*
 * Converts dp to whole pixels using the system display density, rounding.
 */
package uiutil;

import android.content.res.Resources;

/**
 * Unit conversion.
 */
public class ActivityTracker {
    public static int dpToPx(int dp) {
        return Math.round(dp * Resources.getSystem().getDisplayMetrics().density);
    }
}
