package story;

import com.quanevan.common.UI.activity.BaseActivity;
import com.quanevan.service.media.model.gson.eActiveOrigin;
import com.quanevan.tyty.common.model.task.TaskElement;

import callback.FinishCallback;

/**
 * Unlocks a locked task: the user activates its content (see ActivationHelper); the callback
 * tells whether the task is open now.
 */
public class LockChecker {
    public static void requestUnlock(BaseActivity activity, TaskElement element, eActiveOrigin origin, boolean showTip,
                                     FinishCallback callback) {
        ActivationHelper.activate(activity, element, origin, showTip, callback::onFinish);
    }
}
