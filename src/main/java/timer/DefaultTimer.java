package timer;

import android.os.Handler;
import android.os.Looper;

import callback.KeyedFinishListener;
import logging.AppLog;

/**
 * Each timer it makes logs its waiting step when the step hasn't finished within the time-out, so
 * that a step that holds its tracker shows in the log.
 */
public class DefaultTimer implements TimerFactory {
    private static final Handler handler = new Handler(Looper.getMainLooper());
    private final KeyedFinishListener<Object, Boolean> listener;
    private final String key;
    private final long timeoutMs;

    public DefaultTimer(KeyedFinishListener<Object, Boolean> listener, String key, long timeoutMs) {
        this.listener = listener;
        this.key = key;
        this.timeoutMs = timeoutMs;
    }

    @Override
    public String getKey() {
        return key;
    }

    @Override
    public TimerHandle createTimer(String tag) {
        return new TimerHandle() {
            private Runnable timeout;

            @Override
            public void start() {
                timeout = () -> AppLog.error("%s: %s timed out", key, tag);
                handler.postDelayed(timeout, timeoutMs);
            }

            @Override
            public void finish() {
                if (timeout != null) {
                    handler.removeCallbacks(timeout);
                    timeout = null;
                }
            }
        };
    }
}
