package onetoone;

import com.quanevan.common.UI.activity.BaseActivity;

import livebase.ApiRequests;
import liveroom.SelectLessonListener;

/**
 * The one-to-one live room of the teacher, who runs the lesson. The room itself (video, board)
 * is the live SDK's; the controller holds the room for the activity's lifecycle.
 */
public class MutablePlaylist extends ApiRequests {

    public MutablePlaylist(BaseActivity activity, SelectLessonListener room) {
        super(activity, room);
    }
}
