package publiccourse;

import com.quanevan.common.UI.activity.BaseActivity;

import livebase.ApiRequests;
import liveroom.SelectLessonListener;

/**
 * The public-course live room of a student: he watches the open class; back leaves the room.
 */
public class PublicStudentController extends ApiRequests {

    public PublicStudentController(BaseActivity activity, SelectLessonListener room) {
        super(activity, room);
    }
}
