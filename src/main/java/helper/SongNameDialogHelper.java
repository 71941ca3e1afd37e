package helper;

import com.quanevan.service.common.ServiceHub;

import callback.BiCallback;

/**
 * Uploads a recorded or picked video of a work; the callback gets whether it worked and the URL
 * the server keeps the video at (null when it failed).
 */
public class SongNameDialogHelper {
    public void upload(String path, BiCallback<Boolean, String> callback) {
        ServiceHub.uploadService.upload(path, null, (ok, url) -> callback.call(ok, ok ? url : null));
    }

    public void prepareAudio(String path, BiCallback<Boolean, String> callback) {
        upload(path, callback);
    }

    public void showDialog(String path, BiCallback<Boolean, String> callback) {
        upload(path, callback);
    }
}
