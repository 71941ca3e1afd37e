package com.quanevan.common.app;

import com.quanevan.tyty.common.app.AppConfig;
import com.quanevan.tyty.common.app.AppContext;

/**
 * The shared app parts the common UI reaches: the app's clock, its event logger and its
 * analytics (the usage tracker). instance and services are the same object.
 */
public class CommonApp {
    public static final CommonApp instance = new CommonApp();
    public static final CommonApp services = instance;

    public final AppTracker eventLogger = AppTracker.instance;
    public final AppTracker analytics = AppTracker.instance;
    /** The app's clock (AppContext's). */
    public final ClockRef clock = new ClockRef();

    /** Reads the app's one clock. */
    public static class ClockRef {
        public long currentTimeMillis() {
            AppConfig app = AppContext.app;
            return app != null ? app.clock.currentTimeMillis() : System.currentTimeMillis();
        }
    }
}
