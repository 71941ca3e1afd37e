package com.quanevan.common.app;

import android.app.Activity;
import android.util.Log;

import analytics.Analytics;

/**
 * Records what the user does (taps on items, actions, task cards) to the app's usage log, with the
 * screen it happened on.
 */
public class AppTracker {
    public static final AppTracker instance = new AppTracker();
    private static final String TAG = "usage";

    /** The click records are this tracker too. */
    public final AppTracker clicks = this;

    private static String screenOf(Activity activity) {
        return activity == null ? "-" : activity.getClass().getSimpleName();
    }

    public void record(Activity activity, String item) {
        Log.i(TAG, screenOf(activity) + " click " + item);
    }

    public void trackAction(Activity activity, String action, String page) {
        Log.i(TAG, screenOf(activity) + " action " + action + (page == null || page.isEmpty() ? "" : " page " + page));
    }

    public void logEvent(Activity activity, String event) {
        Log.i(TAG, screenOf(activity) + " event " + event);
    }

    public void track(Analytics.Params params) {
        Log.i(TAG, "track " + params);
    }
}
