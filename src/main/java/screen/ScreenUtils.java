package screen;

import androidx.core.content.ContextCompat;

import com.quanevan.common.app.AppGlobals;
import com.quanevan.tyty.common.app.AppContext;

/**
 * Screen helpers: colours, the layout for the screen's orientation, and sizes scaled from the
 * design (see ScreenScaler).
 */
public class ScreenUtils {
    /** The colour resource's value, or defaultColor when no resource is given. */
    public static int resolveColor(int colorRes, int defaultColor) {
        return colorRes == 0 ? defaultColor : ContextCompat.getColor(AppGlobals.app.context, colorRes);
    }

    /** The landscape layout on a landscape screen, the portrait one otherwise. */
    public static int pickLayout(int landscapeLayout, int portraitLayout) {
        return AppContext.isLandscape() ? landscapeLayout : portraitLayout;
    }

    /** A design width in device pixels. */
    public static int scaleWidth(int designPx) {
        return AppContext.app.screen.scaleWidth(designPx);
    }

    /** A design height in device pixels. */
    public static int scaleHeight(int designPx) {
        return AppContext.app.screen.scaleHeight(designPx);
    }
}
