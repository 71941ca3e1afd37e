package timer;

/**
 * Makes a time-out timer for each waiting step of a FinishTracker.
 */
public interface TimerFactory {
    String getKey();

    TimerHandle createTimer(String tag);
}
