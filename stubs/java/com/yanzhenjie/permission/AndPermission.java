// Stand-in for the AndPermission SDK (com.yanzhenjie.permission): only the members this app calls.
package com.yanzhenjie.permission;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.content.ContextCompat;

import request.RequestBuilder;

public class AndPermission {

    public static RequestBuilder with(Activity activity) {
        return new RequestBuilder(activity);
    }

    /**
     * True when some permission is denied and the activity would not show a rationale for it,
     * i.e. "denied for good" (or never asked yet).
     */
    public static boolean a(Activity activity, String[] permissions) {
        if (permissions == null) return false;
        for (String permission : permissions) {
            boolean denied = ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED;
            boolean rationale = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                    && activity.shouldShowRequestPermissionRationale(permission);
            if (denied && !rationale) return true;
        }
        return false;
    }
}
