package com.quanevan.tyty.common.app;

import android.app.Activity;
import android.content.Intent;
import android.widget.Toast;

import com.quanevan.tyty.common.R;

/**
 * Lets a signed-in user through; anyone else is told and sent to the login screen.
 */
public class AccessChecker {

    public static boolean isAllowed(Activity activity) {
        if (AppContext.isSessionValid()) {
            return true;
        }
        if (activity != null && !activity.isFinishing()) {
            Toast.makeText(activity, R.string.area_a_login_first, Toast.LENGTH_SHORT).show();
            activity.startActivity(new Intent(activity, AppContext.router.loginActivityClass(0)));
        }
        return false;
    }
}
