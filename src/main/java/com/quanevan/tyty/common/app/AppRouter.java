package com.quanevan.tyty.common.app;

import android.app.Activity;

/**
 * The screens the shared code leads to, given by the app. launcher/appEntry are its other names:
 * getMainActivity() and getHomeActivityClass() are the main screen.
 */
public interface AppRouter {
    Class<? extends Activity> mainActivityClass();

    Class<? extends Activity> loginActivityClass(int entryType);

    /** The registration screen; fromLogin when it is opened from the login screen. */
    Class<? extends Activity> registerActivityClass(boolean fromLogin);

    default Class<? extends Activity> getMainActivity() {
        return mainActivityClass();
    }

    default Class<? extends Activity> getHomeActivityClass() {
        return mainActivityClass();
    }
}
