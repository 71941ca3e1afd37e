package listener;

/**
 * A searchable page: it hears the search keyword, and the search being cleared.
 */
public interface TraceStatusPopup {
    void onSearch(String keyword);

    void onSearchCleared();
}
