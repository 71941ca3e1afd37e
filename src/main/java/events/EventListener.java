package events;

/**
 * Hears an app event (see EventBus); the same as EventCallback, under the name some screens use.
 */
public interface EventListener extends EventCallback {
}
