/*
 * Lays out its own view in code in onCreate: a title, a number field, and cancel and confirm
 * buttons that share the width equally. Confirm reads the field and rejects anything not above
 * zero by setting an error on the field and keeping the dialog open. Otherwise it dismisses the
 * dialog and then tells the listener.
 */
package ui;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quanevan.tyty.inst.R;

/**
 * Asks how many reward points to give a student; the listener gets the number entered (a whole
 * number above 0).
 */
public class ChangePointsDialog extends Dialog {
    /** The student the points are for. */
    private final String userId;
    /**
     * May stay null; confirm then only closes the dialog.
     */
    private OnPointsChangedListener listener;

    public ChangePointsDialog(Context context, String userId) {
        super(context);
        this.userId = userId;
    }

    public void setOnPointsChangedListener(OnPointsChangedListener listener) {
        this.listener = listener;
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
        title.setText(R.string.button_jljf);
        title.setGravity(Gravity.CENTER);
        title.setTextSize(17);
        root.addView(title);

        EditText input = new EditText(context);
        // Plain number input offers no minus sign, so typed values are digits only.
        input.setInputType(InputType.TYPE_CLASS_NUMBER);
        input.setHint(R.string.e1_points_hint);
        root.addView(input, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        LinearLayout buttons = new LinearLayout(context);
        Button cancel = new Button(context);
        cancel.setText(R.string.button_q_xiao);
        cancel.setOnClickListener(v -> dismiss());
        Button confirm = new Button(context);
        confirm.setText(R.string.button_q_ding);
        confirm.setOnClickListener(v -> {
            String text = input.getText().toString().trim();
            int points;
            try {
                // Empty text and text beyond int range, for example 99999999999, both become 0 and
                // are rejected below.
                points = TextUtils.isEmpty(text) ? 0 : Integer.parseInt(text);
            } catch (NumberFormatException e) {
                points = 0;
            }
            // Zero or less shows the hint text as the field's error, and the dialog stays open.
            if (points <= 0) {
                input.setError(context.getString(R.string.e1_points_hint));
                return;
            }
            // The dialog is already dismissed when the listener runs.
            dismiss();
            if (listener != null) {
                listener.onPointsChanged(points);
            }
        });
        // Width 0 with weight 1 on each button splits the row evenly between cancel and confirm.
        buttons.addView(cancel, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        buttons.addView(confirm, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        root.addView(buttons);
        setContentView(root);
    }

    public interface OnPointsChangedListener {
        void onPointsChanged(int points);
    }
}
