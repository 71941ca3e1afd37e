package startup;

import android.app.Activity;

import com.quanevan.tyty.common.app.AppContext;

/**
 * Whether the app has finished starting for a screen opened directly: the context is set and a
 * user is signed in.
 */
public class MutablePlaylist {
    public static boolean isReady(Activity activity) {
        return AppContext.context != null && AppContext.loginSession != null && AppContext.loginSession.isLoggedIn();
    }
}
