package story;

import android.app.Activity;

import androidx.appcompat.app.AlertDialog;

import com.quanevan.common.UI.activity.BaseActivity;
import com.quanevan.service.media.model.gson.eActiveOrigin;
import com.quanevan.tyty.common.activity.exchangeCode.SuperExchangeBase;
import com.quanevan.tyty.common.model.task.TaskElement;
import com.quanevan.tyty.inst.R;

import activecode.ActiveCodeHelper;
import callback.FinishCallback;

/**
 * Unlocks a task whose content is locked: the user activates the content with a code on the
 * exchange page (asked first when showTip). The callback tells whether the task is open now; a
 * content activated on the page opens only when the list is loaded again.
 */
public class ActivationHelper {

    public static void activate(BaseActivity activity, TaskElement element, eActiveOrigin origin, boolean showTip,
                                FinishCallback callback) {
        if (element == null || !element.isLock) {
            callback.onFinish(element != null);
            return;
        }
        if (!showTip) {
            openExchange(activity, element, origin);
            callback.onFinish(false);
            return;
        }
        new AlertDialog.Builder(activity)
                .setMessage(R.string.e2_activation_tip)
                .setNegativeButton(android.R.string.cancel, (d, which) -> callback.onFinish(false))
                .setPositiveButton(R.string.e2_activation_go, (d, which) -> {
                    openExchange(activity, element, origin);
                    callback.onFinish(false);
                })
                .setOnCancelListener(d -> callback.onFinish(false))
                .show();
    }

    private static void openExchange(Activity activity, TaskElement element, eActiveOrigin origin) {
        String contentId = element.contentId != null ? element.contentId : element.mediaId;
        String url = SuperExchangeBase.getExchangeUrl(null, activity);
        ActiveCodeHelper.open(activity, contentId, element.contentType, null, url, origin != null ? origin.name() : null);
    }
}
