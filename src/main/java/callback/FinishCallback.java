package callback;

/**
 * Reports that a step has finished, and whether it succeeded.
 */
public interface FinishCallback {
    void onFinish(boolean success);
}
