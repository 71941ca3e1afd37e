package app.lecture.popup;

/**
 * Plain mutable holder. Every field starts false or zero until set.
 */
public class CellState {
    public boolean locked;
    public boolean visible;
    public boolean expanded;
    public boolean selectable;
    public int minCount, maxCount;
    public boolean dirty;
    /** The page shown (1-based) of totalPages. */
    public int currentPage, totalPages;
}
