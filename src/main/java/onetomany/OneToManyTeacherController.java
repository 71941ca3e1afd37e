package onetomany;

import com.quanevan.common.UI.activity.BaseActivity;

import livebase.ApiRequests;
import liveroom.SelectLessonListener;

/**
 * The one-to-many live room of the teacher: the teacher teaches and the students watch; back leaves the room.
 */
public class OneToManyTeacherController extends ApiRequests {

    public OneToManyTeacherController(BaseActivity activity, SelectLessonListener room) {
        super(activity, room);
    }
}
