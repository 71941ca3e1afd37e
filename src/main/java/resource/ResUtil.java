package resource;

import resources.ResourceUtil;

/**
 * Strings from the app's resources.
 */
public class ResUtil {
    public static String getString(int resId) {
        return ResourceUtil.getString(resId);
    }

    /** The string with its format arguments filled in. */
    public static String getFormattedString(int resId, Object... args) {
        return String.format(ResourceUtil.getString(resId), args);
    }
}
