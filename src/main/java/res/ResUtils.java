package res;

import resources.ResourceUtil;

/**
 * Short name for the resource reads of {@link ResourceUtil}.
 */
public class ResUtils {
    public static String getString(int resId) {
        return ResourceUtil.getString(resId);
    }

    public static int getColor(int resId) {
        return ResourceUtil.getColor(resId);
    }
}
