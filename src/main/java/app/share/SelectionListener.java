package app.share;

/**
 * Told that the shares picked on a share list changed.
 */
public interface SelectionListener {
    void notifySelectionChanged();
}
