/*
 * Counts outstanding waiters and reports one combined result once all of them are done. newWaiting
 * adds an entry for a new Waiter and may start a timer; the Waiter's onFinish ends that timer and
 * calls onFinishKey with itself, which marks its entry done and ANDs the results. When no entry is
 * pending, the pending callback is taken, cleared and called. setPendingCallback runs the same
 * check at once, so a callback set after every entry finished, or before any exist, is called
 * straight away. ensureWaiting holds one extra waiter that keeps the set open until releaseWaiting
 * finishes it.
 */
package app.common;

import java.util.ArrayList;

import callback.FinishCallback;
import callback.KeyedFinishListener;
import logging.AppLog;
import timer.DefaultTimer;
import timer.TimerFactory;
import timer.TimerHandle;

public class FinishTracker implements KeyedFinishListener<Object, Boolean> {

    final String tag = this.getClass().getSimpleName();
    /**
     * Guarded by its own monitor, which also guards waitingHandle.
     */
    private final ArrayList<Entry> entries = new ArrayList<>();
    private FinishCallback pendingCallback;
    private final TimerFactory timer;
    private String key = "NK";

    private static class Entry {
        boolean result;
        boolean done;
        Object owner;

        Entry(Object owner) {
            this.owner = owner;
            done = false;
        }
    }

    private static class Waiter implements FinishCallback {
        TimerHandle task;
        private final KeyedFinishListener<Object, Boolean> tracker;

        public Waiter(KeyedFinishListener<Object, Boolean> tracker, TimerHandle task) {
            this.tracker = tracker;
            this.task = task;
        }

        @Override
        public void onFinish(boolean success) {
            if (task != null) {
                task.finish();
            }
            tracker.onFinishKey(Waiter.this, success);
        }
    }

    private void checkAllFinished() {
        // An empty list counts as finished with result true.
        boolean result = true;
        boolean done = true;
        synchronized (entries) {
            for (Entry entry : entries) {
                if (entry.done) {
                    result = result && entry.result;
                } else {
                    done = false;
                }
            }
        }
        if (done) {
            notifyFinish(result);
        }
    }

    private void notifyFinish(boolean result) {
        AppLog.info(String.format("TAG:%s threadId: %d key: %s all:0x%x allFinish", tag, Thread.currentThread().getId(), key, FinishTracker.this.hashCode()));
        // Cleared before the call so a finish arriving during the callback cannot run it a second
        // time; an exception from it is logged, not passed on.
        FinishCallback callback = pendingCallback;
        if (callback != null) {
            pendingCallback = null;
            try {
                callback.onFinish(result);
            } catch (Exception ex) {
                AppLog.error("app_exception, %s", ex.getMessage());
                ex.printStackTrace();
            }
        }
    }

    public FinishTracker(String key) {
        if (key != null) {
            this.key = key;
        } else {
            this.key = "NK";
        }
        timer = new DefaultTimer(this, key, 120 * 1000);
    }


    public FinishTracker(TimerFactory timer) {
        if (timer != null) {
            this.key = timer.getKey();
            this.timer = timer;
        } else {
            this.key = "NK";
            this.timer = new DefaultTimer(this, "NK", 120 * 1000);
        }
    }

    /**
     * Entries are dropped without finishing them; a Waiter made earlier that finishes later
     * matches nothing, so its success is ignored, and the now empty list reports true.
     */
    public void clear() {
        synchronized (entries) {
            entries.clear();
            waitingHandle = null;
        }
    }

    private FinishCallback waitingHandle = null;

    public void releaseWaiting() {
        synchronized (entries) {
            // Runs while holding the entries lock; the Waiter re-enters it through onFinishKey,
            // which Java's reentrant monitors allow, so the pending callback may run under this
            // lock.
            if (waitingHandle != null) {
                waitingHandle.onFinish(true);
                waitingHandle = null;
            }
        }
    }

    public FinishCallback newWaiting(String waitTag) {
        TimerHandle task = null;
        // Without a tag no timer is created, and the waiter finishes only when something calls its
        // onFinish.
        if (timer != null && waitTag != null) {
            task = timer.createTimer(waitTag);
            task.start();
        }
        final Waiter waitingObj = new Waiter(this, task);
        AppLog.debug("TAG:%s  threadId: %d key: %s all:0x%x newWaitingObj: 0x%x ,waitTag：%s", tag, Thread.currentThread().getId(), key, FinishTracker.this.hashCode(), waitingObj.hashCode(), waitTag);
        synchronized (entries) {
            entries.add(new Entry(waitingObj));
        }
        return waitingObj;
    }

    @Override
    public void onFinishKey(Object owner, Boolean success) {
        // With A done true and B pending, finishing B with false gives done true and result false;
        // a second finish for the same owner overwrites its result and reports again if a callback
        // is pending.
        boolean result = true;
        boolean done = true;
        synchronized (entries) {
            for (Entry entry : entries) {
                if (entry.owner == owner) {
                    entry.done = true;
                    entry.result = success;
                    result = result && entry.result;
                } else {
                    if (entry.done) {
                        result = result && entry.result;
                    } else {
                        done = false;
                    }
                }
            }
        }

        AppLog.debug("TAG:%s threadId: %d key: %s all:0x%x onFinish: 0x%x", tag, Thread.currentThread().getId(), key, FinishTracker.this.hashCode(), owner.hashCode());
        if (done) {
            notifyFinish(result);
        }
    }

    public void setPendingCallback(FinishCallback callback) {
        if (callback != null) {
            pendingCallback = callback;
            checkAllFinished();
        } else {
            pendingCallback = null;
        }
    }

    /**
     * Keeps at most one held waiter, tagged so a timer runs for it, until releaseWaiting or clear
     * drops it.
     */
    public void ensureWaiting() {
        synchronized (entries) {
            if (waitingHandle == null) {
                waitingHandle = newWaiting("inWaitingProcess");
            }
        }
    }
}
