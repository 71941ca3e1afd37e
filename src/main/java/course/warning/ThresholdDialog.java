package course.warning;

import android.content.Context;
import android.text.InputType;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.quanevan.tyty.inst.R;

/**
 * Sets the two thresholds of the course warning: a student is warned of when his remaining
 * periods, or his remaining days, are at most these. Empty inputs keep the old values.
 */
public class ThresholdDialog {

    /** The thresholds were confirmed; isModify: one of them changed. */
    public interface OnConfirmListener {
        void onConfirm(boolean isModify, String periodThreshold, String dayThreshold, String messageText);
    }

    private final AlertDialog dialog;

    public ThresholdDialog(Context context, String title, String periodValue, String dayValue, OnConfirmListener listener) {
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        int pad = (int) (16 * context.getResources().getDisplayMetrics().density);
        layout.setPadding(pad, pad / 2, pad, 0);
        EditText periodInput = addInput(layout, context.getString(R.string.e2_threshold_period), periodValue);
        EditText dayInput = addInput(layout, context.getString(R.string.e2_threshold_days), dayValue);

        dialog = new AlertDialog.Builder(context)
                .setTitle(title)
                .setView(layout)
                .setNegativeButton(android.R.string.cancel, null)
                .setPositiveButton(android.R.string.ok, (d, which) -> {
                    String period = valueOf(periodInput, periodValue);
                    String day = valueOf(dayInput, dayValue);
                    boolean modified = !TextUtils.equals(period, periodValue) || !TextUtils.equals(day, dayValue);
                    if (listener != null) {
                        listener.onConfirm(modified, period, day, context.getString(R.string.e2_threshold_message, period, day));
                    }
                })
                .create();
    }

    private static EditText addInput(LinearLayout layout, String label, String value) {
        TextView labelView = new TextView(layout.getContext());
        labelView.setText(label);
        layout.addView(labelView);
        EditText input = new EditText(layout.getContext());
        input.setInputType(InputType.TYPE_CLASS_NUMBER);
        input.setSingleLine(true);
        input.setText(value);
        layout.addView(input);
        return input;
    }

    private static String valueOf(EditText input, String old) {
        String text = input.getText().toString().trim();
        try {
            return TextUtils.isEmpty(text) ? old : String.valueOf(Integer.parseInt(text));
        } catch (NumberFormatException e) {
            return old;
        }
    }

    public void show() {
        dialog.show();
    }
}
