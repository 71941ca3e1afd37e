package layout;

import com.quanevan.tyty.common.app.AppContext;

/**
 * Picks the landscape or the portrait version of a resource, by the app's orientation.
 */
public class LayoutSelector {
    public static int selectLayout(int landscapeLayout, int portraitLayout) {
        return AppContext.isPortrait() ? portraitLayout : landscapeLayout;
    }

    public static int selectDrawable(int landscapeDrawable, int portraitDrawable) {
        return selectLayout(landscapeDrawable, portraitDrawable);
    }
}
