/*
 * Shows a non-cancelable alert listing permission names one per line, and passes the user's choice
 * to the executor. The positive button calls execute and the negative button calls cancel, and
 * each then dismisses the dialog. Because the dialog is not cancelable, back and outside taps
 * cannot close it, so each showing ends in one of those two calls.
 */
package permission.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;

import androidx.appcompat.app.AlertDialog;

import com.quanevan.common.R;

import java.util.List;

import mn.b_2;
import mn.d_2;

public class PermissionRationaleDialog implements b_2 {

    @Override
    public void a(final Context context, List<String> permissions, final d_2 executor) {

        // The list returned by d_2.c is joined with newlines and put into the message string.
        List<String> permissionNames = com.yanzhenjie.permission.d_2.c(context, permissions);
        String msg = context.getString(R.string.description_wmxyzxqx, TextUtils.join("\n", permissionNames));

        new AlertDialog.Builder(context, R.style.permission_alert_dialog)
                .setCancelable(false)
                .setTitle(R.string.title_t_shi)
                .setMessage(msg)
                .setPositiveButton(R.string.button_j_xu, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        n1.a_2.f(dialog, which);
                        executor.execute();
                        dialog.dismiss();
                    }
                })
                .setNegativeButton(R.string.button_q_xiao, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        n1.a_2.f(dialog, which);
                        executor.cancel();
                        dialog.dismiss();
                    }
                }).show();
    }
}
