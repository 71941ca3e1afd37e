package device;

import android.content.res.Configuration;
import android.content.res.Resources;

/**
 * Whether the app runs on a tablet: a large or extra-large screen.
 */
public class PadFlags {
    public static boolean isPad = (Resources.getSystem().getConfiguration().screenLayout
            & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
}
