package wordcontract;

/**
 * The word-list screen as its presenter sees it.
 */
public interface WordListContract {
    /** Shows the list with check boxes (to choose words) instead of the plain list. */
    void setShowingCheckable(boolean showing);
}
