package events;

/**
 * Event ids (on the app's event bus) of the task screens.
 */
public class EventCodes {
    /** A task's answer was saved: the data is its TaskElement; screens showing it update it. */
    public static final int SYNC_TASK = 301;
    /** A task changed elsewhere (data: its TaskElement); screens showing it update it. */
    public static final int REFRESH_TASK = 302;
    /** The task lists are shown anew. */
    public static final int REFRESH_LIST = 303;
    /** An opened task was finished: the data says from where ("kIsSupplemented", ...) or is the task's screen; the list goes on to the next task. */
    public static final int FINISH_TASK = 304;
}
