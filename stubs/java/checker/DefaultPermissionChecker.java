// Stand-in for the AndPermission SDK's default permission checker (minified package "checker"): only the members this app calls.
package checker;

import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;

public class DefaultPermissionChecker {

    /** True when every permission is granted (none given counts as granted). */
    public boolean check(Context context, String... permissions) {
        if (permissions == null) return true;
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }
}
