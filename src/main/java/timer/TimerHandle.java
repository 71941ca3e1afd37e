/*
 * One step's time-out timer: start arms it, finish disarms it.
 */
package timer;

public interface TimerHandle {
    void start();

    void finish();
}
