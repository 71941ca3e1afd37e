package callback;

/**
 * Hands back the two results of an asynchronous step (for example success and a message).
 */
public interface BiCallback<A, B> {
    void call(A first, B second);
}
