package events;

/**
 * Event ids (on the app's event bus) with which the task player tells the task screens about
 * the task it plays (data: its TaskElement).
 */
public class PlayerEvents {
    /** The task's state changed (played, done); the player's list position may move. */
    public static final int EVENT_STATE_CHANGED = EventCodes.SYNC_TASK;
    /** The task's data was updated. */
    public static final int EVENT_UPDATE = EventCodes.REFRESH_TASK;
}
