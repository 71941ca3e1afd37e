package taskcreate;

import com.quanevan.common.UI.activity.BaseActivity;
import com.quanevan.service.media.model.eTaskType;
import com.quanevan.service.social.model.STaskSetting;

import java.util.ArrayList;
import java.util.List;

/**
 * The presenter of assigning plan tasks: a task type picked on the page becomes a task of that
 * type with its default counts, confirmed at once so the page creates the plan from it.
 */
public class PlanTaskPresenter implements SongNameDialogHelper {
    private final BaseActivity activity;
    private final PagedLoader listener;

    public PlanTaskPresenter(BaseActivity activity, PagedLoader listener) {
        this.activity = activity;
        this.listener = listener;
    }

    @Override
    public void selectTaskType(eTaskType taskType) {
        if (activity == null || !activity.isAlive() || taskType == null) {
            return;
        }
        List<STaskSetting> settings = new ArrayList<>();
        settings.add(STaskSetting.initTaskSetting(taskType));
        listener.onTaskSettingsConfirmed(settings);
    }
}
