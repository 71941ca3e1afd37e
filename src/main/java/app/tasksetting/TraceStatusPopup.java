package app.tasksetting;

import com.quanevan.common.UI.activity.BaseActivity;

/**
 * The presenter of the plan template list: it keeps the page's screen and the page, which hears
 * the task settings picked for a template.
 */
public class TraceStatusPopup implements SongNameDialogHelper {
    private final BaseActivity host;
    private final TaskSettingListener listener;

    public TraceStatusPopup(BaseActivity host, TaskSettingListener listener) {
        this.host = host;
        this.listener = listener;
    }
}
