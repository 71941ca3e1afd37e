package listener;

import com.quanevan.service.social.model.musicplaylist.PlaylistItem;

import callback.ResultCallback;
import player.PlayerCallback;
import theme.ThemeHelper;

/**
 * The music player page as its play view sees it: the view's callbacks and skin (PlayerCallback,
 * ThemeHelper) and the page's playback steps that the view's buttons, seek bar and timer lead to.
 */
public interface PlayViewListener extends PlayerCallback, ThemeHelper {
    /** Plays the playlist's current item; canClick: the controls take taps while it loads. */
    void playCurrentItem(boolean canClick);

    void playPrevious();

    void playNext();

    void togglePlayPause();

    void stopAudioService();

    void setLoadingVisible();

    /** The play view laid out with its panels hidden: the page shows them. */
    @Override
    default void onPanelHidden() {
        setLoadingVisible();
    }

    void startCoverRotation();

    void resetTimer();

    void onRemainTimeChanged(int newTimeInMillis);

    void onSeekCommitted();

    void onPlayStateChanged(boolean isPlaying, int seekProgress, boolean normalUpdate);

    void onPlaybackStopped();

    void onPlaybackPaused();

    void onStopped();

    void notifyPlayerReady();

    void onPlaylistUpdated(int currentIndex);

    void resetLessonSync();

    void saveLastMusic(String book, String title, String musicUrl);

    /** The item's play length in milliseconds, found without playing it. */
    void resolveDurationAsync(PlaylistItem item, ResultCallback<Integer> callback);
}
