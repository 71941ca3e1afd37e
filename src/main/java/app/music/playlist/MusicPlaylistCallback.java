package app.music.playlist;

/**
 * What a playlist tells the view that shows it. The controller's names (refreshList,
 * resetPlayback, ...) call the view's.
 */
public interface MusicPlaylistCallback {
    void stopPlayback();

    /** Playback is set back to the start of its item. */
    void pausePlayback();

    void refreshTitle();

    void playCurrentItem();

    /** changeDataset: the recent list's rows were replaced, not only changed. */
    void refreshRecentList(boolean changeDataset);

    void refreshPlaylist();

    void resetTitleAndPanel();

    default void refreshList() {
        refreshPlaylist();
    }

    default void resetPlayback() {
        pausePlayback();
    }

    default void playCurrent() {
        playCurrentItem();
    }

    default void startPlayback() {
        playCurrentItem();
    }

    default void onRecordsLoaded(boolean firstPage) {
        refreshRecentList(firstPage);
    }

    default void onMusicAdded() {
        resetTitleAndPanel();
    }
}
