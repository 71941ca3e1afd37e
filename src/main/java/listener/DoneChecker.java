package listener;

/**
 * Tells the music player's list which of its items (tasks) are done already.
 */
public interface DoneChecker {
    /** Whether the item (a task of the lesson) is done; an empty itemId is never done. */
    boolean isDone(String lessonId, String itemId);
}
