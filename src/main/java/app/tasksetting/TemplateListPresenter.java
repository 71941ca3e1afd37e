package app.tasksetting;

import com.quanevan.common.UI.activity.BaseActivity;

/**
 * The presenter of the clock-in (serial) template list: it keeps the page's screen and the page,
 * which hears the task settings picked for a template.
 */
public class TemplateListPresenter implements SongNameDialogHelper {
    private final BaseActivity host;
    private final TaskSettingListener listener;

    public TemplateListPresenter(BaseActivity host, TaskSettingListener listener) {
        this.host = host;
        this.listener = listener;
    }
}
