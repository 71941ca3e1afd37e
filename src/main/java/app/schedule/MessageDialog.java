package app.schedule;

import android.content.Context;
import android.view.View;

import com.quanevan.tyty.common.R;

import dialog.ConfirmDialog;

/**
 * 消息框：标题、正文和按钮，点按钮后关闭。与确认框同一个外观，另有按资源 id 设按钮和 Builder 写法。
 */
public class MessageDialog extends ConfirmDialog {

    public MessageDialog(Context context) {
        super(context);
    }

    /** 标题、正文、一个按钮，直接弹出。 */
    public static void showAlert(Context context, String title, String message, String buttonText, View.OnClickListener listener) {
        new MessageDialog(context).setTitle(title).setMessage(message).setPositiveButton(buttonText, listener).show();
    }

    @Override
    public MessageDialog setTitle(String title) {
        super.setTitle(title);
        return this;
    }

    @Override
    public MessageDialog setMessage(CharSequence message) {
        super.setMessage(message);
        return this;
    }

    public MessageDialog setNegativeButtonRes(int textRes) {
        setNegativeButton(getContext().getString(textRes));
        return this;
    }

    public MessageDialog setPositiveButtonRes(int textRes, View.OnClickListener listener) {
        setPositiveButton(textRes, listener);
        return this;
    }

    /**
     * 先收集标题和正文，build() 时生成消息框，只带一个“确定”按钮。
     */
    public static class Builder {
        private final Context context;
        private String title;
        private CharSequence message;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setMessage(CharSequence message) {
            this.message = message;
            return this;
        }

        public MessageDialog build() {
            MessageDialog dialog = new MessageDialog(context);
            dialog.setTitle(title);
            dialog.setMessage(message);
            dialog.setPositiveButton(context.getString(R.string.button_q_ding), null);
            return dialog;
        }
    }
}
