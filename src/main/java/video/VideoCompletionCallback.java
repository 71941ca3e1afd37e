package video;

import android.util.Log;

/**
 * Told when a video played in the video player has run to its end. Subclasses add what should
 * happen then; the base only notes it in the log.
 */
public class VideoCompletionCallback {
    public void onCompletion() {
        Log.d("VideoPlayer", "video completed");
    }
}
