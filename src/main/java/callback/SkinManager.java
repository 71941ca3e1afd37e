package callback;

/**
 * Receives the end of a step that yields data: whether it succeeded, and the data if any.
 */
public interface SkinManager<T> {
    void onComplete(boolean success, T data);
}
