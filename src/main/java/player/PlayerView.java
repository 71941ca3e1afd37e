package player;

import com.quanevan.common.UI.base.BaseView;

import playerview.PlayerViewInterface;

/**
 * The music player page as its presenter sees it. The page implements the playback reactions
 * (the abstract methods); the presenter's names for them are the default methods.
 */
public interface PlayerView extends BaseView, PlayerViewInterface {
    void onPlayStateChanged(boolean isPlaying, int seekProgress, boolean normalUpdate);

    void onPlaybackStopped();

    void onPlaybackPaused();

    /** The player stopped for good (its service may go). */
    void onStopped();

    void onRemainTimeChanged(int remainingMillis);

    void notifyPlayerReady();

    /** The playlist's current item changed (the list marks the playlist's current index). */
    void onPlaylistUpdated(int currentIndex);

    void saveLastMusic(String book, String title, String musicUrl);

    void startCoverRotation();

    void stopCoverRotation();

    void resetTimer();

    void togglePlayPause();

    /** Loads and plays the playlist's current item (canClick: from its start). */
    void playCurrentItem(boolean canClick);

    @Override
    default void togglePlay() {
        togglePlayPause();
    }

    /** The play panel shows the player's state anew. */
    @Override
    default void refreshPanel() {
        notifyPlayerReady();
    }

    default void updatePlayState(boolean isPlaying, int progress, boolean normalUpdate) {
        onPlayStateChanged(isPlaying, progress, normalUpdate);
    }

    default void onPlayerPrepared() {
        notifyPlayerReady();
    }

    default void onPlayerStopped() {
        onPlaybackStopped();
    }

    default void onPlaybackEnded() {
        onPlaybackStopped();
    }

    /** The player was stopped and its time limit cleared. */
    default void onPlayerReset() {
        onPlaybackStopped();
        resetTimer();
    }

    default void onTimerPaused() {
        onPlaybackPaused();
    }

    default void updateRemainingTime(int remainingMillis) {
        onRemainTimeChanged(remainingMillis);
    }

    default void showCurrentItem(int index) {
        onPlaylistUpdated(index);
    }

    /** The list shows the items' play counts anew (and marks the current one). */
    default void refreshList(boolean all) {
        onPlaylistUpdated(-1);
    }

    /** Stores a record for the user, e.g. the last music ("lastMusic") as JSON. */
    default void saveRecord(String key, String userId, String value) {
        saveLastMusic(key, userId, value);
    }

    /**
     * A second of the progress timer passed. Pages that show a running progress override this;
     * the shown time otherwise follows updatePlayState and updateRemainingTime.
     */
    default void updateProgress() {
    }
}
