package monitor;

import android.app.Activity;

import java.lang.ref.WeakReference;

import logging.AppLog;

/**
 * Keeps which live-class screen is open (null: none), and logs when it changes.
 */
public class LiveTracker {
    private static WeakReference<Activity> active = new WeakReference<>(null);

    public static void setActive(Activity activity) {
        Activity old = active.get();
        if (old != activity) {
            AppLog.info("live room: %s -> %s", name(old), name(activity));
        }
        active = new WeakReference<>(activity);
    }

    private static String name(Activity activity) {
        return activity == null ? "none" : activity.getClass().getSimpleName();
    }
}
