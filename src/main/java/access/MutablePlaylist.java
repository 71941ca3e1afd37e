package access;

import android.app.Activity;

import com.quanevan.tyty.common.app.AppContext;

/**
 * Whether a signed-in screen may open: it needs the app's session, which is gone when Android
 * restarts the process straight into that screen.
 */
public class MutablePlaylist {
    public static boolean canEnter(Activity activity) {
        return AppContext.loginSession != null && AppContext.loginSession.isLoggedIn();
    }
}
