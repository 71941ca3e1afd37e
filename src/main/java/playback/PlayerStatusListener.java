package playback;

import com.quanevan.tyty.common.model.bookview.ePlayerStatus;
import player.PlayerEvent;

/**
 * Follows the music player: ready, progress, status changes and the end of an item.
 */
public interface PlayerStatusListener {
    void onPrepared();

    void onProgressUpdate(int seconds, int total, int percent, ePlayerStatus status, boolean isPlaying);

    void onPlayerStatusUpdate(int currentTime, ePlayerStatus status, PlayerEvent event);

    void onPlayEnded();
}
