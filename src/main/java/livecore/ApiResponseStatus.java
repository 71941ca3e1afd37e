package livecore;

import android.os.Handler;
import android.os.Looper;

import callback.FinishCallback;
import im.ImManager;

/**
 * Signs the live room in to IM, trying again a few times before giving up.
 */
public class ApiResponseStatus {
    private static final long RETRY_DELAY_MS = 1000;
    private static final Handler handler = new Handler(Looper.getMainLooper());

    /** Tries up to attempts times; the callback hears, on the main thread, whether IM is signed in. */
    public static void loginIm(int attempts, FinishCallback callback) {
        ImManager im = ImManager.getInstance();
        if (im.isLoggedIn()) {
            callback.onFinish(true);
            return;
        }
        if (attempts <= 0) {
            callback.onFinish(false);
            return;
        }
        im.refresh();
        handler.postDelayed(() -> {
            if (ImManager.getInstance().isLoggedIn()) {
                callback.onFinish(true);
            } else {
                loginIm(attempts - 1, callback);
            }
        }, RETRY_DELAY_MS);
    }
}
