package cells;

/**
 * A list cell that wants to know when it scrolls into or out of sight (to start or stop what it
 * plays or animates).
 */
public interface VisibilityAwareCell {
    void onVisibleChanged(boolean visible);
}
