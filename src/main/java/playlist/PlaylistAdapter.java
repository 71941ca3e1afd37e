package playlist;

import com.quanevan.common.UI.activity.BaseActivity;
import com.quanevan.tyty.common.model.bookview.BookViewTask;
import com.quanevan.tyty.common.model.bookview.TaskDisplayItem;

import java.util.ArrayList;
import java.util.List;

/**
 * The player's playlist of a homework's listening tasks (see SkinManager): the screen sets the
 * tasks shown, and is told which one the player moves to.
 */
public class PlaylistAdapter extends SkinManager {

    public PlaylistAdapter(BaseActivity activity, OnPositionChangedListener positionListener) {
        super(activity, positionListener);
    }

    /** The tasks to play, in order; the playlist starts again at the first. */
    public void setData(List<BookViewTask> tasks) {
        List<TaskDisplayItem> items = new ArrayList<>();
        if (tasks != null) {
            for (BookViewTask task : tasks) {
                if (task instanceof TaskDisplayItem) {
                    items.add((TaskDisplayItem) task);
                }
            }
        }
        setItems(items);
    }
}
