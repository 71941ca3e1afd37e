package screen;

import com.quanevan.tyty.common.app.AppContext;
import com.quanevan.tyty.common.app.ScreenScaler;

/**
 * The app's screen scaling from the design size to the device (see ScreenScaler).
 */
public class ScreenAdapter {
    public static ScreenScaler getInstance() {
        return AppContext.config.screen;
    }
}
