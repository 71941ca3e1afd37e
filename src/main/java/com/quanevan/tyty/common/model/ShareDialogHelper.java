/*
 * Shows a confirmation dialog whose message is formatted with the homework title. Its confirm
 * action calls shareService.deleteShare for shareId. When the service answers, checkAndNotify
 * receives the response, the exception and the delete message, and its boolean result goes to the
 * callback.
 */
package com.quanevan.tyty.common.model;

import android.app.Activity;

import com.quanevan.service.common.ResponseChecker;
import com.quanevan.service.common.ServiceHub;
import com.quanevan.tyty.inst.R;

import callback.FinishCallback;
import dialog.ConfirmDialog;
import resources.ResourceUtil;

/**
 * Deleting a class's shared homework (its "删除" menu item): asks first, then
 * shareService.deleteShare. The callback gets true once the server has deleted it.
 */
public class ShareDialogHelper {

    public static void show(Activity activity, String shareId, String title, FinishCallback callback) {
        ConfirmDialog.showConfirm(activity, ResourceUtil.getString(R.string.title_t_shi),
                String.format(ResourceUtil.getString(R.string.message_dig_delete_homework_enq_s), title),
                ResourceUtil.getString(R.string.button_q_xiao), ResourceUtil.getString(R.string.button_q_ding),
                v -> ServiceHub.shareService.deleteShare(shareId, (r, ex) -> {
                    boolean deleted = ResponseChecker.checkAndNotify(activity, r, ex,
                            ResourceUtil.getString(R.string.message_tst_delete), true);
                    // The callback is optional; when it is null, nothing runs after
                    // checkAndNotify.
                    if (callback != null) {
                        callback.onFinish(deleted);
                    }
                }));
    }
}
