package player;

import com.quanevan.service.social.model.musicplaylist.PlaylistItem;

import callback.ResultCallback;

/**
 * What the music play view asks of the page that holds it: its buttons lead to the page's
 * playback steps (the abstract methods); the view's names for them are the default methods.
 */
public interface PlayerCallback {
    void playNext();

    void playPrevious();

    void togglePlayPause();

    /** The player stopped for good. */
    void onStopped();

    /** The item's play length in milliseconds, found without playing it. */
    void resolveDurationAsync(PlaylistItem item, ResultCallback<Integer> callback);

    default void onNext() {
        playNext();
    }

    default void onPrevious() {
        playPrevious();
    }

    default void onPlayPause() {
        togglePlayPause();
    }

    default void onStop() {
        onStopped();
    }

    default void requestDuration(PlaylistItem item, ResultCallback<Integer> callback) {
        resolveDurationAsync(item, callback);
    }

    /** The play panel was laid out while hidden; nothing to do unless the page wants it. */
    default void onPanelHidden() {
    }
}
