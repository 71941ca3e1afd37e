package app.chat;

/**
 * A store of downloaded lesson media that can be emptied. Implementers override clear() or
 * clearCache(); each name calls the other.
 */
public interface AudioCache {
    /** Deletes what the cache holds. */
    default void clear() {
        clearCache();
    }

    default void clearCache() {
        clear();
    }
}
