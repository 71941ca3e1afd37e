package app.music.playlist;

import android.content.Context;
import android.view.ViewGroup;

import com.quanevan.service.media.model.SSimpleLesson;
import com.quanevan.service.social.model.SShare;
import com.quanevan.service.social.model.musicplaylist.MusicPlaylistItem;
import com.quanevan.service.social.model.musicplaylist.PlaylistItem;

import callback.FinishCallback;
import callback.ResultCallback;

import java.util.List;

/**
 * Playlist operations with two lists, normal and tabulated, switched by tab mode. It covers
 * navigation, loading, sharing, playback with a per-item result callback, and an attached loading
 * view.
 */
public interface PlaylistPlayer {

    /**
     * Returns whether a track is now selected. In BasePlaylistPlayer, isUserAction forces a step
     * even when the play mode would repeat.
     */
    boolean nextTrack(boolean isUserAction);

    boolean isCompleted();

    String getTitle();

    int getNormalIndex();

    void setNormalIndexAndPlay(int index);

    void setTabMode(boolean flag);

    void loadItems(int pageIndex, int pageSize, boolean loadMore, FinishCallback callback);

    void addLessons(List<SSimpleLesson> lessons, String bookId, String boardCode, Context context, boolean audioOnly);

    void shareSingle(Context context, SShare share, FinishCallback callback);

    boolean isLocked();

    boolean isLoading();

    void refresh();

    void setPlaylists(List<MusicPlaylistItem> items, List<PlaylistItem> playlistItems, FinishCallback callback);

    void play(ResultCallback<PlaylistItem> itemCallback);

    void setListener(MusicPlaylistCallback listener);

    boolean isTabMode();

    boolean isAudioOnly();

    PlaylistItem getNormalItem();

    void setAutoPlay(boolean autoPlay);

    void addTabulatedItems(List<PlaylistItem> items, FinishCallback callback);

    /** Removes the items from the list (the user's playlist deletes them on the server). */
    void removeItems(List<PlaylistItem> items, FinishCallback callback);

    void setPlayingTitle(String s);

    /**
     * True while the item's files are still being fetched for playback.
     */
    boolean isDownloading(PlaylistItem item);

    int getItemCount();

    void setPreviousItem(PlaylistItem item);

    void setPendingItem(PlaylistItem item);

    void setPlayMode(String mode);

    String getPlayMode();

    /**
     * Wraps to the last item when stepping back past the first.
     */
    void moveToPrevious(boolean isUserAction);

    PlaylistItem getPreviousItem();

    List<PlaylistItem> getNormalItems();

    List<PlaylistItem> getTabulatedItems();

    boolean isAutoPlay();

    boolean isShuffled();

    /**
     * The container must hold the loading bar and loading text views.
     */
    void attachLoadingView(ViewGroup loadingContainer);

    PlaylistItem getPendingItem();

    void reset();

    void showShareDialog(Context context, List<SShare> shareList);

    /**
     * True when a tabulated item is still marked as current while playback uses the normal list,
     * so the mark can be dropped.
     */
    boolean hasRecentPlaying();

    /**
     * True for lists whose items can be added to the user's own playlist (batch add and the
     * add-to-playlist button).
     */
    boolean canAddToPlaylist();

    /**
     * True when leaving the player view must stop playback.
     */
    boolean stopOnExit();

}
