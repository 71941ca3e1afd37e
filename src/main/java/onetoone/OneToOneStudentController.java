package onetoone;

import com.quanevan.common.UI.activity.BaseActivity;

import livebase.ApiRequests;
import liveroom.SelectLessonListener;

/**
 * The one-to-one live room of the student; back leaves the room.
 */
public class OneToOneStudentController extends ApiRequests {

    public OneToOneStudentController(BaseActivity activity, SelectLessonListener room) {
        super(activity, room);
    }
}
