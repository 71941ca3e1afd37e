package threads;

import io.reactivex.Scheduler;

import threading.WorkerSchedulers;

/**
 * The thread pools background work runs on, as RxJava schedulers.
 */
public class ThreadPools {
    /** The pool for requests and files. */
    public static Scheduler io() {
        return WorkerSchedulers.worker();
    }
}
