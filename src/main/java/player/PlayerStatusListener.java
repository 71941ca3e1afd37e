package player;

import com.quanevan.tyty.common.model.bookview.ePlayerStatus;

/**
 * Follows a page's media player.
 */
public interface PlayerStatusListener {
    void onUpdateStatus(int time, ePlayerStatus status, PlayerEvent event);

    void onProgressChanged(int position, int duration);

    /** Another player started, so this one paused. */
    void onPauseByOtherPlayer();
}
