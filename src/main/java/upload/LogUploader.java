package upload;

import com.quanevan.service.common.ServiceHub;

import download.DownloadCallback;
import logging.AppLog;

/**
 * Uploads a packed log file to the server; the callback gets whether it worked and the URL the
 * server keeps it at.
 */
public class LogUploader {
    /** type names the kind of log, for the app's own log. */
    public void upload(String type, String filePath, DownloadCallback<String> callback) {
        AppLog.info("uploading %s log %s", type, filePath);
        ServiceHub.uploadService.upload(filePath, null, (ok, url) -> {
            if (callback != null) {
                callback.onResult(ok, url);
            }
        });
    }
}
