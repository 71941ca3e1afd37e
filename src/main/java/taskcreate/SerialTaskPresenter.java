package taskcreate;

import com.quanevan.common.UI.activity.BaseActivity;
import com.quanevan.service.media.model.eTaskType;
import com.quanevan.service.social.model.STaskSetting;

/**
 * The presenter of assigning serial (daily) tasks: a task type picked on the page becomes a new
 * task setting of that type, handed back to the page to fill in.
 */
public class SerialTaskPresenter implements SongNameDialogHelper {
    private final BaseActivity activity;
    private final PagedLoader listener;

    public SerialTaskPresenter(BaseActivity activity, PagedLoader listener) {
        this.activity = activity;
        this.listener = listener;
    }

    /** A new, empty setting of the type goes back to the page. */
    @Override
    public void selectTaskType(eTaskType taskType) {
        if (activity == null || !activity.isAlive()) {
            return;
        }
        listener.onTaskSettingSelected(STaskSetting.getEmptyTaskSetting(taskType));
    }
}
