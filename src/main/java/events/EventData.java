package events;

import com.quanevan.common.UI.activity.BaseActivity;

/**
 * Sent on the event bus when a practice of a lesson changed: which screen sent it and for which
 * lesson. Screens compare the sender's hash with their own to act only on their own events.
 */
public class EventData {
    private final BaseActivity activity;
    private final int activityHash;
    private final String lessonId;

    public EventData(BaseActivity activity, String lessonId) {
        this.activity = activity;
        this.activityHash = activity == null ? 0 : activity.hashCode();
        this.lessonId = lessonId;
    }

    public BaseActivity getActivity() {
        return activity;
    }

    public int getActivityHash() {
        return activityHash;
    }

    public String getLessonId() {
        return lessonId;
    }
}
