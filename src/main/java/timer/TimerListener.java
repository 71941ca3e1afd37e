/*
 * Callbacks that follow a running timer: start, stop, each tick, time changes and interval bounds.
 */
package timer;

/**
 * Follows a running timer.
 */
public interface TimerListener {
    void onStarted();

    void onTick(int time);

    void onStopped();

    void onTimeChanged(int time);

    void onIntervalStarted(int interval);

    void onIntervalFinished(int interval);
}
