package display;

import com.quanevan.tyty.common.app.AppContext;

/**
 * Picks the drawable made for the screen's orientation.
 */
public class DrawableSelector {

    /** portrait when the app runs in portrait, else landscape. */
    public static int select(int landscape, int portrait) {
        return AppContext.isPortrait() ? portrait : landscape;
    }
}
