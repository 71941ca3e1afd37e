package s8;

import android.content.Context;
import android.content.pm.ApplicationInfo;

import com.quanevan.tyty.common.app.AppContext;

/**
 * Whether the app runs against a test environment: a debug setup or a debuggable build.
 */
public class EnvironmentChecker {
    public static boolean isSandbox(Context context) {
        if (AppContext.environment != null && AppContext.environment.debug) {
            return true;
        }
        return (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }
}
