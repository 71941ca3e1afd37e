package onetomany;

import com.quanevan.common.UI.activity.BaseActivity;

import livebase.ApiRequests;
import liveroom.SelectLessonListener;

/**
 * The one-to-many live room of a patrol (巡课): the patrol watches the class and takes no part in
 * it, so nothing is published; back leaves the room.
 */
public class SkinManager extends ApiRequests {

    public SkinManager(BaseActivity activity, SelectLessonListener room) {
        super(activity, room);
    }
}
