package download;

import android.app.Activity;

/**
 * How a lesson's files are to be downloaded for a screen: the screen, a name for the download in
 * the log, and how long to wait before giving up.
 */
public class Downloader {
    public final Activity activity;
    public final String name;
    public final int timeoutMillis;

    public Downloader(Activity activity, String name, int timeoutMillis) {
        this.activity = activity;
        this.name = name;
        this.timeoutMillis = timeoutMillis;
    }
}
