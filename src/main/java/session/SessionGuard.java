package session;

import android.app.Activity;

import com.quanevan.tyty.common.app.AppContext;

/**
 * Whether a screen that needs the signed-in session may open: the session is gone when Android
 * restarts the process straight into that screen.
 */
public class SessionGuard {
    public static boolean isValid(Activity activity) {
        return AppContext.loginSession != null && AppContext.loginSession.isLoggedIn();
    }
}
