package uithread;

import io.reactivex.Scheduler;

/**
 * The RxJava scheduler of the main (UI) thread.
 */
public class MainThreadScheduler {
    public static Scheduler main() {
        return UiSchedulers.main();
    }
}
