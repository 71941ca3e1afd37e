package livebase;

import com.quanevan.common.UI.activity.BaseActivity;

import liveroom.SelectLessonListener;

/**
 * The base of the live-room controllers (one per lecture type and role). The live activity hands
 * its lifecycle on to the controller; a controller keeps the activity and the room it runs in.
 */
public class ApiRequests {
    protected final BaseActivity activity;
    protected final SelectLessonListener room;

    public ApiRequests(BaseActivity activity, SelectLessonListener room) {
        this.activity = activity;
        this.room = room;
    }

    /** Lets go of what the controller holds; the base holds nothing more than its references. */
    public void release() {
    }

    /** The permission dialog came back; controllers that need permissions check them again. */
    public void onPermissionResult() {
    }

    /** Back leaves the room. */
    public void onBackPressed() {
        activity.finish();
    }

    public void onDestroy() {
        release();
    }
}
