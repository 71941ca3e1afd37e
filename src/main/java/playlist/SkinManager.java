package playlist;

import android.content.Context;

import com.quanevan.common.UI.activity.BaseActivity;
import com.quanevan.service.media.model.SSimpleLesson;
import com.quanevan.service.social.model.SShare;
import com.quanevan.service.social.model.musicplaylist.MusicPlaylistItem;
import com.quanevan.service.social.model.musicplaylist.PlaylistItem;
import com.quanevan.tyty.common.model.bookview.BookViewTask;
import com.quanevan.tyty.common.model.bookview.TaskDisplayItem;
import com.quanevan.tyty.inst.R;

import java.util.ArrayList;
import java.util.List;

import app.music.playlist.BasePlaylistPlayer;
import callback.FinishCallback;
import resources.ResourceUtil;

/**
 * The playlist of the day's listening tasks: the screen hands over the tasks it shows, and the
 * player plays them in that order. The list is the screen's, so it is not loaded, shared or added
 * to from the player.
 */
public class SkinManager extends BasePlaylistPlayer {
    private final OnPositionChangedListener positionListener;

    public SkinManager(BaseActivity activity, OnPositionChangedListener positionListener) {
        super(activity, true);
        this.positionListener = positionListener;
    }

    /** The tasks to play, replacing the list; the position goes back to the first. */
    public void setItems(List<TaskDisplayItem> tasks) {
        List<PlaylistItem> items = getNormalItems();
        items.clear();
        if (tasks != null) {
            for (TaskDisplayItem task : tasks) {
                items.add(toPlaylistItem(task, items.size()));
            }
        }
        setNormalIndex(items.isEmpty() ? -1 : 0);
        if (positionListener != null) {
            positionListener.onPositionChanged(getNormalIndex());
        }
        if (listener != null) {
            listener.refreshList();
        }
    }

    private static PlaylistItem toPlaylistItem(TaskDisplayItem task, int index) {
        PlaylistItem item = new PlaylistItem();
        item.itemId = task.getID();
        item.index = index;
        item.originIndex = index;
        if (task instanceof BookViewTask) {
            BookViewTask bookTask = (BookViewTask) task;
            item.lessonId = bookTask.getLessonId();
            item.contentId = bookTask.getContentId();
            item.contentType = bookTask.getContentType();
            item.musicName = bookTask.getTitle();
            item.lessonTitle = bookTask.getTitle();
        }
        item.plyUrls = new ArrayList<>();
        return item;
    }

    @Override
    public void setNormalIndexAndPlay(int index) {
        super.setNormalIndexAndPlay(index);
        if (positionListener != null) {
            positionListener.onPositionChanged(index);
        }
    }

    /** The list never runs out: it is replayed from the screen. */
    @Override
    public boolean isCompleted() {
        return false;
    }

    @Override
    public String getTitle() {
        return ResourceUtil.getString(R.string.title_jrzy);
    }

    /** The tasks are all there; there is nothing more to load. */
    @Override
    public void loadItems(int pageIndex, int pageSize, boolean loadMore, FinishCallback callback) {
        if (callback != null) {
            callback.onFinish(true);
        }
    }

    /** Lessons are not added to the day's tasks from the player. */
    @Override
    public void addLessons(List<SSimpleLesson> lessons, String bookId, String boardCode, Context context, boolean audioOnly) {
    }

    /** Tasks are not shared from the player. */
    @Override
    public void shareSingle(Context context, SShare share, FinishCallback callback) {
        if (callback != null) {
            callback.onFinish(false);
        }
    }

    @Override
    public void showShareDialog(Context context, List<SShare> shareList) {
    }

    @Override
    public boolean isLoading() {
        return false;
    }

    @Override
    public void refresh() {
        if (listener != null) {
            listener.refreshList();
        }
    }

    /** Playlists of the music library do not apply; only the items are taken. */
    @Override
    public void setPlaylists(List<MusicPlaylistItem> items, List<PlaylistItem> playlistItems, FinishCallback callback) {
        getNormalItems().clear();
        if (playlistItems != null) {
            getNormalItems().addAll(playlistItems);
        }
        if (callback != null) {
            callback.onFinish(true);
        }
    }

    /** Told the index of the item now current. */
    public interface OnPositionChangedListener {
        void onPositionChanged(int position);
    }
}
