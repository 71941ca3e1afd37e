package onetomany;

import com.quanevan.common.UI.activity.BaseActivity;

import livebase.ApiRequests;
import liveroom.SelectLessonListener;

/**
 * The one-to-many live room of a student: the student watches the teacher's lesson; back leaves the room.
 */
public class ViewVisibilityHelper extends ApiRequests {

    public ViewVisibilityHelper(BaseActivity activity, SelectLessonListener room) {
        super(activity, room);
    }
}
