package player;

import video.VideoCompletionCallback;

/**
 * Told when the video player finishes its video (see VideoCompletionCallback).
 */
public class PlayerListener extends VideoCompletionCallback {
}
