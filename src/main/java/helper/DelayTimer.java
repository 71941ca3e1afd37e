package helper;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Runs a task once after a delay, on the timer's own thread (the task moves to the UI thread
 * itself when it needs to).
 */
public class DelayTimer {
    private Timer timer = new Timer("DelayTimer", true);
    private TimerTask pending;

    public synchronized void schedule(Runnable task, long delayMs) {
        cancel();
        if (timer == null) {
            return;
        }
        pending = new TimerTask() {
            @Override
            public void run() {
                task.run();
            }
        };
        timer.schedule(pending, Math.max(0, delayMs));
    }

    /** The waiting task does not run. */
    public synchronized void cancel() {
        if (pending != null) {
            pending.cancel();
            pending = null;
        }
    }

    /** Stops the timer's thread; nothing can be scheduled after. */
    public synchronized void release() {
        cancel();
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }
}
