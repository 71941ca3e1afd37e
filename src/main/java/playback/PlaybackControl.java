package playback;

/**
 * The player's bookkeeping at the end of an item.
 */
public interface PlaybackControl {
    /** Records the time played on the item that just finished. */
    String recordPlayback();
}
