package com.quanevan.tyty.inst.Utils;

import com.quanevan.common.UI.activity.BaseActivity;
import com.quanevan.tyty.common.tools.CommonUtils;
import com.quanevan.tyty.inst.R;

import callback.FinishCallback;
import dialog.ConfirmDialog;
import resources.ResourceUtil;

/**
 * 设置页用到的确认框。
 */
public class DialogUtils {
    /**
     * Asks whether to leave the school; leaving signs the user out of it and goes back to the
     * login screen. callback, if any, hears true once the user confirmed.
     */
    public static void showExitSchoolDialog(BaseActivity host, String title, FinishCallback callback) {
        ConfirmDialog.showConfirm(host, title, ResourceUtil.getString(R.string.area_g2_exit_school_confirm),
                ResourceUtil.getString(R.string.button_q_xiao), ResourceUtil.getString(R.string.button_q_ding), v -> {
                    if (callback != null) {
                        callback.onFinish(true);
                    }
                    CommonUtils.logout(host);
                });
    }
}
