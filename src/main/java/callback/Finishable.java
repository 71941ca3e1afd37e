package callback;

/**
 * Told once a step has finished.
 */
public interface Finishable {
    void onFinish();
}
