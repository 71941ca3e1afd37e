package com.quanevan.tyty.common.app;

import android.app.Activity;

/**
 * The access check under the name the pickers use.
 */
public class LoginGuard {

    public static boolean checkAccess(Activity activity) {
        return AccessChecker.isAllowed(activity);
    }
}
