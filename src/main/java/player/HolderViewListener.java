package player;

/**
 * Told by the music play view when its playback starts and pauses. Both do nothing unless the
 * holder wants them.
 */
public interface HolderViewListener {
    default void onPlay() {
    }

    default void onPause() {
    }
}
