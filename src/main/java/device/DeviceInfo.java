package device;

import android.content.pm.ActivityInfo;

import com.quanevan.tyty.common.app.AppContext;

/**
 * Facts about the device the app's screens follow.
 */
public class DeviceInfo {
    /** The orientation the app's screens take here (an ActivityInfo.SCREEN_ORIENTATION_* value). */
    public static int getOrientation() {
        return AppContext.isPortrait()
                ? ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
                : ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE;
    }
}
