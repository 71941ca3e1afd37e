package events;

/**
 * Receives one event of the bus, on the main thread.
 */
public interface EventCallback {
    void onEvent(int eventId, Object data);
}
