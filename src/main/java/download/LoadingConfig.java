package download;

import android.app.Activity;

/**
 * How a download that the user waits for shows itself: the screen it belongs to, its tag (for
 * the log and for cancelling), and how long it may take before it is given up.
 */
public class LoadingConfig {
    public final Activity activity;
    public final String tag;
    public final long timeoutMillis;

    public LoadingConfig(Activity activity, String tag, long timeoutMillis) {
        this.activity = activity;
        this.tag = tag;
        this.timeoutMillis = timeoutMillis;
    }
}
