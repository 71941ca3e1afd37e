package taskeditor;

import android.app.Activity;

/**
 * The presenter of the reading tasks of the assign-overview screen: it keeps the screen and the
 * listener that hears the reading tasks' settings.
 */
public class TraceStatusPopup {
    private final Activity activity;
    private final TaskSettingListener listener;

    public TraceStatusPopup(Activity activity, TaskSettingListener listener) {
        this.activity = activity;
        this.listener = listener;
    }
}
