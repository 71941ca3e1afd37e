package publiccourse;

import com.quanevan.common.UI.activity.BaseActivity;

import livebase.ApiRequests;
import liveroom.SelectLessonListener;

/**
 * The public-course live room of a patrol (巡课): the patrol watches and takes no part, so
 * nothing is published; back leaves the room.
 */
public class PublicPatrolController extends ApiRequests {

    public PublicPatrolController(BaseActivity activity, SelectLessonListener room) {
        super(activity, room);
    }
}
