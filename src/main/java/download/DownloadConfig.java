package download;

import android.app.Activity;

/**
 * How a lesson's files are to be downloaded for a screen (see Downloader): the screen, a name for
 * the download in the log, and how long to wait before giving up.
 */
public class DownloadConfig extends Downloader {
    public DownloadConfig(Activity activity, String name, int timeoutMillis) {
        super(activity, name, timeoutMillis);
    }
}
