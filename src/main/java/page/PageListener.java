package page;

import lesson.PageData;

/**
 * Told by the teaching pages which page is shown.
 */
public interface PageListener {
    /** The page at index (1-based) of size pages is now shown. */
    void onPageIndexChanged(int index, int size);

    /** The page of the transcoded document at url moved to index. */
    void onCurrentIndex(int index, String url);

    /** A page of a step was selected. */
    void onPageSelected(PageData data, PageItem step);
}
