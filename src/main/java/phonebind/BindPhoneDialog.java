/*
 * Builds the dialog's view in code: a phone field, then a code row whose send button asks for an
 * SMS code, then a confirm button that binds the number and code. Both the send and bind steps
 * validate the number through phone() first. The bound flag is set before the dismiss in bind(),
 * so the dismiss listener does not report false after a success.
 */
package phonebind;

import android.app.Activity;
import android.text.InputType;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.appcompat.app.AlertDialog;

import com.quanevan.service.common.ResponseChecker;
import com.quanevan.service.common.ServiceHub;
import com.quanevan.service.user.UserService;
import com.quanevan.tyty.common.app.AppContext;
import com.quanevan.tyty.common.ui.base.GetVerificationButton;
import com.quanevan.tyty.inst.R;

import app.common.ToastUtils;
import callback.FinishCallback;

/**
 * Binds a (new) mobile number to the signed-in user: the number, a code sent to it by SMS, then
 * the binding. On success the user's number is updated and saved, and the callback gets true;
 * closing the dialog without binding gives false.
 */
public class BindPhoneDialog {
    private static final int COUNTDOWN_SECONDS = 60;

    private final Activity activity;
    private final FinishCallback callback;
    private final AlertDialog dialog;
    private final EditText phoneInput;
    private final EditText codeInput;
    /**
     * False until the server accepts the binding; only the dismiss listener reads it.
     */
    private boolean bound;

    public BindPhoneDialog(Activity activity, FinishCallback callback) {
        this.activity = activity;
        this.callback = callback;
        // 16 dp in pixels: at density 2.0 pad is 32, so the sides get 32 px and the top gets 16
        // px.
        int pad = (int) (16 * activity.getResources().getDisplayMetrics().density);
        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setPadding(pad, pad / 2, pad, 0);

        phoneInput = new EditText(activity);
        phoneInput.setHint(R.string.description_qsrsjh);
        phoneInput.setInputType(InputType.TYPE_CLASS_PHONE);
        layout.addView(phoneInput);

        LinearLayout codeLine = new LinearLayout(activity);
        codeInput = new EditText(activity);
        codeInput.setHint(R.string.description_qsryzm);
        codeInput.setInputType(InputType.TYPE_CLASS_NUMBER);
        // Zero width with weight 1 gives the code field whatever row width the button leaves.
        codeLine.addView(codeInput, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f));
        GetVerificationButton sendButton = new GetVerificationButton(activity);
        sendButton.setText(R.string.message_tst_send_verify_code);
        sendButton.setOnClickListener(v -> sendCode(sendButton));
        codeLine.addView(sendButton);
        layout.addView(codeLine);

        dialog = new AlertDialog.Builder(activity)
                .setTitle(R.string.message_tst_bind_phone)
                .setView(layout)
                .setNegativeButton(android.R.string.cancel, null)
                .setPositiveButton(R.string.button_q_ding, null)
                .create();
        // The positive button exists only once the dialog is shown, and the builder's null
        // listener would dismiss on every tap, so its click listener is replaced here.
        dialog.setOnShowListener(d -> {
            Button ok = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
            // 绑定成功才关闭
            ok.setOnClickListener(v -> bind());
        });
        // Runs for cancel, back, an outside tap and the dismiss in bind(); only the last of these
        // has bound set.
        dialog.setOnDismissListener(d -> {
            if (!bound && callback != null) {
                callback.onFinish(false);
            }
        });
    }

    public void show() {
        dialog.show();
    }

    private String phone() {
        String phone = phoneInput.getText().toString().trim();
        // Exactly 11 digits with a leading 1: a "1" followed by ten digits passes, while ten
        // digits in all or a leading 2 fails.
        if (!phone.matches("1\\d{10}")) {
            ToastUtils.show(activity, activity.getString(R.string.message_tst_input_correct_phone_num));
            return null;
        }
        return phone;
    }

    private void sendCode(GetVerificationButton button) {
        String phone = phone();
        if (phone == null) {
            return;
        }
        // Disabled while the request runs so repeated taps send nothing more; it is re-enabled
        // here only when the request fails.
        button.setEnabled(false);
        ServiceHub.userService.sendVerifyCode(phone, null, UserService.eSMSType.bind, (response, e) -> {
            if (ResponseChecker.check(activity, response, e, activity.getString(R.string.message_tst_send_verify_code))) {
                button.startCountdown(COUNTDOWN_SECONDS);
            } else {
                button.setEnabled(true);
            }
        });
    }

    private void bind() {
        String phone = phone();
        if (phone == null) {
            return;
        }
        String code = codeInput.getText().toString().trim();
        // No length or format check is made on the code, only emptiness.
        if (code.isEmpty()) {
            ToastUtils.show(activity, activity.getString(R.string.message_tst_please_enter_verification_code));
            return;
        }
        ServiceHub.userService.bindMobile(phone, code, null, (response, e) -> {
            if (ResponseChecker.check(activity, response, e, activity.getString(R.string.message_tst_bind_phone))) {
                // Order matters here: bound must be true before dismiss(), or the dismiss listener
                // would also report false ahead of the callback's true. A failed check changes
                // nothing and leaves the dialog open.
                AppContext.session.currentUser.mobile = phone;
                AppContext.session.currentUser.save();
                bound = true;
                dialog.dismiss();
                if (callback != null) {
                    callback.onFinish(true);
                }
            }
        });
    }
}
