/*
 * Holds subscriptions keyed by numeric event id and delivers events asynchronously on the main
 * looper. subscribe and remove are synchronized, and each dispatch posts one task to the main
 * thread.
 */
package events;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's one event bus: numeric event ids, delivered on the main thread.
 */
public class EventBus {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<Subscription> subscriptions = new ArrayList<>();

    public synchronized Subscription subscribe(int eventId, EventCallback callback) {
        Subscription subscription = new Subscription(this, eventId, callback);
        subscriptions.add(subscription);
        return subscription;
    }

    synchronized void remove(Subscription subscription) {
        subscriptions.remove(subscription);
    }

    public void dispatch(int eventId, Object data) {
        // Listeners run later on the main thread even when dispatch is called from there.
        handler.post(() -> {
            List<Subscription> targets;
            synchronized (this) {
                // The copy lets a callback subscribe or cancel during delivery without disturbing
                // the loop; a callback subscribed twice is called twice.
                targets = new ArrayList<>(subscriptions);
            }
            for (Subscription s : targets) {
                if (s.eventId == eventId) {
                    s.callback.onEvent(eventId, data);
                }
            }
        });
    }
}
