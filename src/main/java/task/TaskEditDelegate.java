package task;

import com.quanevan.common.UI.activity.BaseActivity;

/**
 * Edits the tasks of a page's templates on its behalf: the settings picked or loaded go to the
 * page's listener.
 */
public class TaskEditDelegate {
    private final BaseActivity activity;
    private final PagedLoader listener;

    public TaskEditDelegate(BaseActivity activity, PagedLoader listener) {
        this.activity = activity;
        this.listener = listener;
    }
}
