package com.quanevan.tyty.common.model;

/**
 * A screen that gives a list its items of type T page by page, and shows them in its cells: a
 * UserSelectable whose pages may also be asked for by start index and count.
 */
public interface PagedDataSource<T> extends UserSelectable<T> {
    /**
     * Loads count items from startIndex into callback. Screens that page by index override it;
     * the others page through UserSelectable.
     */
    default void loadPageData(int startIndex, int count, DataPageCallback<T> callback) {
    }
}
