package callback;

/**
 * Gets two values back from a step, such as whether it worked and what it made.
 */
public interface ValueCallback<A, B> {
    void onValue(A first, B second);
}
