package callbacks;

/**
 * Gets the answer of a request for a dorredex's days, or the error that stopped it.
 */
public interface DaysCallback<R, E> {
    void onResult(R response, E error);
}
