package threading;

import io.reactivex.Scheduler;
import io.reactivex.schedulers.Schedulers;

/**
 * The RxJava scheduler for background work (requests, files).
 */
public class WorkerSchedulers {
    public static Scheduler worker() {
        return Schedulers.io();
    }
}
