package screen;

import android.content.Context;

/**
 * Sizes for the work editor.
 */
public class ActivityTracker {
    /** A dimension resource in whole pixels. */
    public static int getDimension(Context context, int dimenRes) {
        return context.getResources().getDimensionPixelSize(dimenRes);
    }
}
