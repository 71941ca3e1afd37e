/*
 * Maps the shared code's requests for the main, login and register screens to this app's activity
 * classes; the entry type and the fromLogin flag do not change the answer, so each method always
 * returns one fixed class.
 */
package com.quanevan.tyty.inst;

import android.app.Activity;

import com.quanevan.tyty.common.app.AppRouter;
import com.quanevan.tyty.inst.activity.INSTUserRegistActivity;
import com.quanevan.tyty.inst.activity.UserLoginV2Activity;
import com.quanevan.tyty.inst.activity.main.MainActivity;

/**
 * The teacher app's screens for the shared code.
 */
public class InstRouter implements AppRouter {
    @Override
    public Class<? extends Activity> mainActivityClass() {
        return MainActivity.class;
    }

    @Override
    public Class<? extends Activity> loginActivityClass(int entryType) {
        return UserLoginV2Activity.class;
    }

    @Override
    public Class<? extends Activity> registerActivityClass(boolean fromLogin) {
        return INSTUserRegistActivity.class;
    }
}
