package picker;

import android.app.AlertDialog;
import android.content.Context;

import com.quanevan.tyty.inst.R;

import callback.FinishCallback;

/**
 * The last step before lectures are made for the teacher picked: the user confirms (true) or backs
 * out (false). Live lectures are reminded that they need live time to start.
 */
public class TeacherPicker {
    private static final TeacherPicker instance = new TeacherPicker();

    public static TeacherPicker getInstance() {
        return instance;
    }

    /** cancelable: the dialog can be closed without an answer, which counts as false. */
    public void showPicker(Context context, boolean cancelable, boolean withTitle, boolean live, FinishCallback callback) {
        String message = context.getString(R.string.e1_create_lectures_confirm);
        if (live) {
            message = message + "\n" + context.getString(R.string.message_live_tip);
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(context)
                .setMessage(message)
                .setCancelable(cancelable)
                .setPositiveButton(R.string.button_q_ding, (dialog, which) -> callback.onFinish(true))
                .setNegativeButton(R.string.button_q_xiao, (dialog, which) -> callback.onFinish(false))
                .setOnCancelListener(dialog -> callback.onFinish(false));
        if (withTitle) {
            builder.setTitle(R.string.title_new_lecture);
        }
        builder.show();
    }
}
