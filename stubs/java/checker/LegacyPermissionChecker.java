// Stand-in for the AndPermission SDK's legacy permission checker (minified package "checker"): only the members this app calls.
package checker;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Process;

public class LegacyPermissionChecker {

    /** Plain pid/uid check; before Android 6 permissions are granted at install. */
    public boolean check(Context context, String... permissions) {
        if (permissions == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.M) return true;
        for (String permission : permissions) {
            if (context.checkPermission(permission, Process.myPid(), Process.myUid()) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }
}
