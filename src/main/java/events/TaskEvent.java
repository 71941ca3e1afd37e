package events;

import com.quanevan.common.UI.activity.BaseActivity;

/**
 * Sent on the event bus when a task of a lesson changed: the screen that owns the task list and
 * the lesson.
 */
public class TaskEvent {
    private final BaseActivity activity;
    private final int ownerHash;
    private final String lessonId;

    public TaskEvent(BaseActivity activity, String lessonId) {
        this.activity = activity;
        this.ownerHash = activity == null ? 0 : activity.hashCode();
        this.lessonId = lessonId;
    }

    public BaseActivity getActivity() {
        return activity;
    }

    public int getOwnerHash() {
        return ownerHash;
    }

    public String getLessonId() {
        return lessonId;
    }
}
