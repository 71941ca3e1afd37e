package v5;

import android.app.Activity;

import download.Downloader;

/**
 * How a content's files are to be downloaded for a screen (see Downloader): the screen, a name for
 * the download in the log, and how long to wait before giving up.
 */
public class RequestTimeout extends Downloader {
    public RequestTimeout(Activity activity, String name, int timeoutMillis) {
        super(activity, name, timeoutMillis);
    }
}
