package com.quanevan.common.app;

/**
 * The app's usage statistics: tracker.clicks records the taps on items.
 */
public class AppStats {
    public static final AppTracker tracker = AppTracker.instance;
}
