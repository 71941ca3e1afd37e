package course.warning;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quanevan.service.social.model.gson_WarnPushArgu;
import com.quanevan.tyty.inst.R;

import java.util.List;

/**
 * Writes the renewal reminder for the chosen students, one paragraph each, and sends it to them
 * through the server. The text can be edited first.
 */
public class RenewRemindDialog extends Dialog {
    private final List<gson_WarnPushArgu.SWarnPushUser> users;
    private final boolean closeAfterSend;
    private Runnable onSentListener;

    public RenewRemindDialog(Context context, List<gson_WarnPushArgu.SWarnPushUser> users, boolean closeAfterSend) {
        super(context);
        this.users = users;
        this.closeAfterSend = closeAfterSend;
    }

    public void setOnSentListener(Runnable listener) {
        this.onSentListener = listener;
    }

    private String buildText(Context context) {
        StringBuilder text = new StringBuilder();
        for (gson_WarnPushArgu.SWarnPushUser user : users) {
            if (text.length() > 0) {
                text.append("\n\n");
            }
            text.append(context.getString(R.string.e1_renew_message, user.userName, user.courseTitle,
                    String.valueOf(user.available), String.valueOf(user.remainDays)));
        }
        return text.toString();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Context context = getContext();
        int pad = Math.round(16 * context.getResources().getDisplayMetrics().density);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(pad, pad, pad, pad);

        TextView title = new TextView(context);
        title.setText(R.string.button_renew_inform);
        title.setGravity(Gravity.CENTER);
        title.setTextSize(17);
        root.addView(title);

        EditText message = new EditText(context);
        message.setText(buildText(context));
        message.setMinLines(3);
        root.addView(message, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        LinearLayout buttons = new LinearLayout(context);
        Button cancel = new Button(context);
        cancel.setText(R.string.button_q_xiao);
        cancel.setOnClickListener(v -> dismiss());
        Button send = new Button(context);
        send.setText(R.string.e1_send);
        send.setOnClickListener(v -> send(message.getText().toString()));
        buttons.addView(cancel, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        buttons.addView(send, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        root.addView(buttons);
        setContentView(root);
    }

    /** Sends the text to the students through the server; the listener hears it once it has gone. */
    private void send(String text) {
        if (TextUtils.isEmpty(text)) {
            return;
        }
        gson_WarnPushArgu argu = new gson_WarnPushArgu();
        argu.users = new java.util.ArrayList<>(users);
        argu.content = text;
        com.quanevan.service.common.ServiceHub.socialService.pushWarnings(argu, (response, e) -> {
            if (!com.quanevan.service.common.ResponseChecker.check(getContext(), response, e, getContext().getString(R.string.button_renew_inform))) {
                return;
            }
            android.widget.Toast.makeText(getContext(), R.string.e1_warning_reminded, android.widget.Toast.LENGTH_SHORT).show();
            if (onSentListener != null) {
                onSentListener.run();
            }
            if (closeAfterSend) {
                dismiss();
            }
        });
    }
}
