package callbacks;

/**
 * Hands back the two results of a lookup at once (for example a book and its first lesson); either
 * may be null when it could not be had.
 */
public interface PairCallback<A, B> {
    void onResult(A first, B second);
}
