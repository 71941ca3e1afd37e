package events;

/**
 * Event ids about the signed-in user's own data, for EventBus.
 */
public class ApiRequests {
    /** The signed-in user's profile was changed and saved; no payload. */
    public static final int PROFILE_CHANGED = 1001;
}
