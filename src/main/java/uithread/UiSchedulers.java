package uithread;

import android.os.Handler;
import android.os.Looper;

import io.reactivex.Scheduler;
import io.reactivex.schedulers.Schedulers;

/**
 * RxJava schedulers for the UI.
 */
public class UiSchedulers {
    private static final Handler handler = new Handler(Looper.getMainLooper());
    private static final Scheduler main = Schedulers.from(handler::post);

    /** Runs work on the main thread. */
    public static Scheduler main() {
        return main;
    }
}
