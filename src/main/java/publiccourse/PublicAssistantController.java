package publiccourse;

import com.quanevan.common.UI.activity.BaseActivity;

import livebase.ApiRequests;
import liveroom.SelectLessonListener;

/**
 * The public-course live room of the assistant: the assistant helps the teacher with the open
 * audience; back leaves the room.
 */
public class PublicAssistantController extends ApiRequests {

    public PublicAssistantController(BaseActivity activity, SelectLessonListener room) {
        super(activity, room);
    }
}
