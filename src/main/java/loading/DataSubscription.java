package loading;

/**
 * A hold on data that keeps arriving, such as a list's updates; cancel() stops the delivery.
 */
public interface DataSubscription {
    void cancel();
}
