package onetoone;

import com.quanevan.common.UI.activity.BaseActivity;

import livebase.ApiRequests;
import liveroom.SelectLessonListener;

/**
 * The one-to-one live room of a patrol (巡课): the patrol watches the lesson and takes no part in
 * it, so nothing is published; back leaves the room.
 */
public class SongLibraryManager extends ApiRequests {

    public SongLibraryManager(BaseActivity activity, SelectLessonListener room) {
        super(activity, room);
    }
}
