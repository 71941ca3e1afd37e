package events;

/**
 * Event ids (on the app's event bus) of the homework and class screens; the task ones are those
 * of EventCodes.
 */
public class EventKeys {
    /** A task's answer was saved (data: its TaskElement). */
    public static final int TASK_SAVED = EventCodes.SYNC_TASK;
    /** The task lists are shown anew. */
    public static final int REFRESH_EVENT = EventCodes.REFRESH_LIST;
    /** An opened task was finished; the list goes on to the next task. */
    public static final int GOTO_NEXT = EventCodes.FINISH_TASK;
    /** A class was created or changed (data: its SGroupInfo). */
    public static final int GROUP_CHANGED = GroupEventCode.groupChanged;
}
