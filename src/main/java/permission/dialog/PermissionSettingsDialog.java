/*
 * Builds an alert listing permission names and routes the choice through a
 * PermissionSettingService. The positive button calls the service's a with
 * PermissionConstants.REQUEST_CODE_SETTING, then onConfirm. The negative button exists only when
 * bForce is false; it calls the service's cancel, then onCancel. Both handlers run after n1.a_2.f
 * has been given the dialog and button.
 */
package permission.dialog;

import android.app.Activity;
import android.content.DialogInterface;
import android.text.TextUtils;

import androidx.appcompat.app.AlertDialog;

import com.quanevan.common.R;

import java.util.List;

import mn.e_2;

public class PermissionSettingsDialog {

    private final Activity mActivity;

    public PermissionSettingsDialog(Activity activity) {
        mActivity = activity;
    }

    public interface PermissionCallback {
        void onConfirm();

        void onCancel();
    }

    /**
     * With bForce true the dialog is not cancelable and has only the positive button, so the
     * positive button is the only way to close it. The callback may be null, since each handler
     * checks it before use.
     */
    public void show2(boolean bForce, List<String> permissions, final PermissionCallback callback) {
        List<String> permissionNames = com.yanzhenjie.permission.d_2.c(mActivity, permissions);
        String msg = mActivity.getString(R.string.message_permission_always_failed, TextUtils.join("\n", permissionNames));
        final e_2 settingService = new PermissionSettingService(new pn.a_2(mActivity));

        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity, R.style.permission_alert_dialog)
                .setCancelable(false)
                .setTitle(R.string.title_t_shi)
                .setMessage(msg)
                .setPositiveButton(R.string.button_s_zhi, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        n1.a_2.f(dialog, which);

                        settingService.a(PermissionConstants.REQUEST_CODE_SETTING);
                        if (callback != null) {
                            callback.onConfirm();
                        }
                    }
                });
        if (!bForce) builder.setNegativeButton(R.string.button_q_xiao, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        n1.a_2.f(dialog, which);
                        settingService.cancel();
                        if (callback != null) {
                            callback.onCancel();
                        }
                    }
                });

        builder.create().show();
    }

}
