package y8;

import events.ApiRequests;

/**
 * Event ids on the app's event bus.
 */
public class AppEvents {
    /** The user's profile was changed (the same event as ApiRequests.PROFILE_CHANGED). */
    public static final int PROFILE_UPDATED = ApiRequests.PROFILE_CHANGED;
}
