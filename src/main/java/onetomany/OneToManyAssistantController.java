package onetomany;

import com.quanevan.common.UI.activity.BaseActivity;

import livebase.ApiRequests;
import liveroom.SelectLessonListener;

/**
 * The one-to-many live room of the assistant: he helps the teacher and watches the class; back
 * leaves the room.
 */
public class OneToManyAssistantController extends ApiRequests {

    public OneToManyAssistantController(BaseActivity activity, SelectLessonListener room) {
        super(activity, room);
    }
}
