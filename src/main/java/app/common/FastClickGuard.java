package app.common;

import android.os.SystemClock;
import android.view.View;

import java.util.Map;
import java.util.WeakHashMap;

/**
 * Tells repeated taps on the same view apart from real ones: a tap within the interval after
 * the last accepted tap on that view is "too fast" and should be ignored.
 */
public class FastClickGuard {
    private static final long DEFAULT_INTERVAL_MS = 500;
    private static final Map<View, Long> lastClicks = new WeakHashMap<>();

    /** True when this tap comes within 500 ms of the last accepted tap on the view. */
    public static boolean isFastClick(View view) {
        return isFastClick(view, DEFAULT_INTERVAL_MS);
    }

    /** True when this tap comes within intervalMs of the last accepted tap on the view. */
    public static synchronized boolean isFastClick(View view, long intervalMs) {
        long now = SystemClock.elapsedRealtime();
        Long last = lastClicks.get(view);
        if (last != null && now - last < intervalMs) {
            return true;
        }
        lastClicks.put(view, now);
        return false;
    }

    public static boolean isTooFast(View view) {
        return isFastClick(view);
    }
}
