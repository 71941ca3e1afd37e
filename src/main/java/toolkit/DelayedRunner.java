package toolkit;

import android.os.Handler;
import android.os.Looper;

/**
 * Runs one piece of work on the main thread after a delay; scheduling again replaces the
 * pending one.
 */
public class DelayedRunner {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private Runnable pending;
    private boolean released;

    public void schedule(Runnable work, long delayMillis) {
        if (released) {
            return;
        }
        cancel();
        pending = () -> {
            pending = null;
            work.run();
        };
        handler.postDelayed(pending, Math.max(0, delayMillis));
    }

    public void cancel() {
        if (pending != null) {
            handler.removeCallbacks(pending);
            pending = null;
        }
    }

    /** Cancels and takes no more work. */
    public void release() {
        cancel();
        released = true;
    }
}
