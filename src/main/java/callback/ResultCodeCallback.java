package callback;

/**
 * Hands back what a screen opened for a result gave: its result code and the result (null when
 * there is none).
 */
public interface ResultCodeCallback<T> {
    void onResult(int resultCode, T result);
}
