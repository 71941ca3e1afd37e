package holder;

import com.quanevan.common.UI.activity.BaseActivity;

/**
 * Holds the activity that a permission request by code runs against.
 */
public class ActivityHolder {
    public final BaseActivity activity;

    public ActivityHolder(BaseActivity activity) {
        this.activity = activity;
    }
}
