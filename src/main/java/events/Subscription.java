package events;

/**
 * One callback's hold on an event id; cancel() lets it go.
 */
public class Subscription {
    private final EventBus bus;
    final int eventId;
    final EventCallback callback;

    Subscription(EventBus bus, int eventId, EventCallback callback) {
        this.bus = bus;
        this.eventId = eventId;
        this.callback = callback;
    }

    public void cancel() {
        bus.remove(this);
    }

    public void unsubscribe() {
        cancel();
    }
}
