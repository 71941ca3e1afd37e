package app.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.quanevan.tyty.inst.R;

/**
 * Picks the shortest leave, in hours, that students may ask for.
 */
public class LeaveTimeDialog extends Dialog {
    private static final int MAX_HOURS = 72;

    private OnLeaveTimeListener listener;
    private int hours = 1;

    public LeaveTimeDialog(Context context) {
        super(context);
    }

    public void setOnTimeSelectedListener(OnLeaveTimeListener listener) {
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
        title.setText(R.string.e1_leave_time_title);
        title.setGravity(Gravity.CENTER);
        title.setTextSize(17);
        root.addView(title);

        NumberPicker picker = new NumberPicker(context);
        String[] labels = new String[MAX_HOURS];
        for (int i = 0; i < MAX_HOURS; i++) {
            labels[i] = context.getString(R.string.description_surplus_live_hour, i + 1);
        }
        picker.setMinValue(1);
        picker.setMaxValue(MAX_HOURS);
        picker.setDisplayedValues(labels);
        picker.setValue(hours);
        picker.setOnValueChangedListener((p, oldValue, newValue) -> hours = newValue);
        root.addView(picker, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        LinearLayout buttons = new LinearLayout(context);
        Button cancel = new Button(context);
        cancel.setText(R.string.button_q_xiao);
        cancel.setOnClickListener(v -> {
            if (listener != null) {
                listener.onCancel();
            }
            dismiss();
        });
        Button confirm = new Button(context);
        confirm.setText(R.string.button_q_ding);
        // The listener closes the dialog once its request is done.
        confirm.setOnClickListener(v -> {
            if (listener != null) {
                listener.onConfirm(hours);
            } else {
                dismiss();
            }
        });
        buttons.addView(cancel, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        buttons.addView(confirm, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        root.addView(buttons);
        setContentView(root);
    }

    /** Told the picked number of hours, or that the user cancelled. */
    public interface OnLeaveTimeListener {
        void onCancel();

        void onConfirm(int time);
    }
}
