package callback;

/**
 * Hands back the result of an asynchronous step (null when there is none).
 */
public interface ResultCallback<T> {
    void onResult(T result);

    default void onLoaded(T result) {
        onResult(result);
    }

    /** A step that reports success too: a failed one hands back null. */
    default void onResult(boolean success, T result) {
        onResult(success ? result : null);
    }
}
