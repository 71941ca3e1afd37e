package search;

/**
 * A list page that can be searched: it filters by the keyword, or shows everything again.
 */
public interface TitlePresenter {
    /** null shows everything. */
    void setKeyword(String keyword);

    void clearFilter();
}
