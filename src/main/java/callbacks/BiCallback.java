package callbacks;

/**
 * Hands back two values at once (for example a day and its tasks).
 */
public interface BiCallback<A, B> {
    void onCallback(A first, B second);
}
