package orientation;

import com.quanevan.tyty.common.app.AppContext;

/**
 * Picks the landscape or the portrait layout of a view, by how the app is shown.
 */
public class LayoutPicker {
    public static int pick(int landscapeLayout, int portraitLayout) {
        return AppContext.isPortrait() ? portraitLayout : landscapeLayout;
    }
}
