package publiccourse;

import com.quanevan.common.UI.activity.BaseActivity;

import livebase.ApiRequests;
import liveroom.SelectLessonListener;

/**
 * The public-course live room of the teacher: the teacher teaches an open audience; back leaves the room.
 */
public class PublicTeacherController extends ApiRequests {

    public PublicTeacherController(BaseActivity activity, SelectLessonListener room) {
        super(activity, room);
    }
}
