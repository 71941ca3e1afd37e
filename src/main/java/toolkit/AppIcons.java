package toolkit;

import app.common.NoDataIcons;

/**
 * Icons of the app by kind; see {@link NoDataIcons}.
 */
public class AppIcons {
    public static int iconOf(int kind) {
        return NoDataIcons.iconOf(kind);
    }
}
