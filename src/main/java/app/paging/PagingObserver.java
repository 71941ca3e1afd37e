package app.paging;

/**
 * Told when the data of a paged list changed, so its view redraws.
 */
public interface PagingObserver<T> {
    void onDataChanged();
}
