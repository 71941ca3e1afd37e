package com.quanevan.common.app;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.quanevan.tyty.common.app.AppEventBus;

/**
 * The process-wide parts that the UI layer shares: the application context, the main-thread
 * handler, the one event bus (AppContext's) and the usage tracker.
 */
public class AppGlobals {
    public static AppGlobals app;

    public final Context context;
    public final Handler handler = new Handler(Looper.getMainLooper());
    public final AppEventBus events = new AppEventBus();
    public final AppTracker tracker = AppTracker.instance;

    public AppGlobals(Context context) {
        this.context = context;
    }
}
