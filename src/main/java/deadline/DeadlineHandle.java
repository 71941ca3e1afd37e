package deadline;

/**
 * An open deadline dialog, as its screen updates it.
 */
public interface DeadlineHandle {
    /** The text shown under the chosen date (e.g. how many have submitted). */
    void updateText(String text);
}
