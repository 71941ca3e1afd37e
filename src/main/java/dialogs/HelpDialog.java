/*
 * Shows a message with a single positive button on ConfirmDialog, its text defaulting to the
 * button_zdl string; the static show fills and opens one in a single call.
 */
package dialogs;

import android.content.Context;
import android.view.View;

import com.quanevan.tyty.common.R;

import dialog.ConfirmDialog;

/**
 * 说明框：一段说明文字和一个按钮（默认“知道了”），点按钮后关闭。
 */
public class HelpDialog extends ConfirmDialog {

    /** 按钮被点了。 */
    public interface ConfirmListener {
        void onClick();
    }

    private String buttonText;
    private View.OnClickListener buttonListener;

    public HelpDialog(Context context) {
        super(context);
        buttonText = context.getString(R.string.button_zdl);
        bindButton();
    }

    /** 说明文字、按钮文字，直接弹出。 */
    public static void show(Context context, String message, String buttonText, ConfirmListener listener) {
        HelpDialog dialog = new HelpDialog(context);
        dialog.setContentText(message);
        dialog.setButtonText(buttonText);
        // A null listener still yields a click handler, which only skips the call.
        dialog.setButtonClickListener(v -> {
            if (listener != null) {
                listener.onClick();
            }
        });
        dialog.show();
    }

    public void setContentText(String text) {
        setMessage(text);
    }

    public void setContentGravity(int gravity) {
        setMessageGravity(gravity);
    }

    public void setButtonText(String text) {
        buttonText = text;
        bindButton();
    }

    public void setButtonClickListener(View.OnClickListener listener) {
        buttonListener = listener;
        bindButton();
    }

    /**
     * Text and listener live in fields and are passed together on every change, so setting one
     * keeps the other; the constructor binds the default text with a null listener.
     */
    private void bindButton() {
        setPositiveButton(buttonText, buttonListener);
    }
}
