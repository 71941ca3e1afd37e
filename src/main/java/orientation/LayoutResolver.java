package orientation;

import com.quanevan.tyty.common.app.AppContext;

/**
 * Picks the landscape or the portrait layout, by the app's orientation.
 */
public class LayoutResolver {
    public static int choose(int landscapeLayout, int portraitLayout) {
        return AppContext.isPortrait() ? portraitLayout : landscapeLayout;
    }
}
