/*
 * Builds a white rounded card in code: a title, a tip line, a NumberPicker held to 1..MAX_COUNT
 * with unit labels, and cancel and confirm buttons. The picker's value is the only state that
 * setCycle, setSelectedValue, setMode and the getters share. setCycle clamps into range, so 0
 * becomes 1 and 15 becomes 10. Confirm hands the click to the listener set by
 * setOnConfirmListener, or its alias setOnConfirmClickListener, without closing, so that listener
 * reads getCycle and dismisses. With no listener, confirm just closes the dialog.
 */
package countdialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.quanevan.service.media.model.eTaskType;
import com.quanevan.tyty.common.R;

/**
 * Picks how many times a task is to be done (its cycle), 1 to MAX_COUNT times. Mode 0 sets it for
 * one task (starting at its cycle), mode 1 for several tasks at once (starting at 1 unless a value
 * is given). The confirm listener reads the pick with getCycle / getSelectedValue and closes.
 */
public class CycleDialog extends Dialog {
    /**
     * Bounds both the picker's maximum and the length of its label array; changing it changes
     * both.
     */
    public static final int MAX_COUNT = 10;

    private final TextView tipView;
    private final NumberPicker picker;
    private View.OnClickListener confirmListener;

    public CycleDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        LinearLayout box = new LinearLayout(context);
        box.setOrientation(LinearLayout.VERTICAL);
        int pad = dp(20);
        box.setPadding(pad, pad, pad, dp(8));
        GradientDrawable bg = new GradientDrawable();
        bg.setColor(Color.WHITE);
        bg.setCornerRadius(dp(12));
        box.setBackground(bg);

        TextView title = text(17, Color.parseColor("#333333"));
        title.setText(R.string.button_set_complete_count);
        box.addView(title, matchWrap());

        tipView = text(13, Color.parseColor("#999999"));
        tipView.setText(R.string.e3_cycle_tip);
        box.addView(tipView, matchWrap());

        picker = new NumberPicker(context);
        picker.setMinValue(1);
        picker.setMaxValue(MAX_COUNT);
        String unit = context.getString(R.string.e3_count_unit);
        // Labels line up with values: labels[i] is shown for value i+1, so index 0 shows 1 with
        // the unit.
        String[] labels = new String[MAX_COUNT];
        for (int i = 0; i < MAX_COUNT; i++) {
            labels[i] = (i + 1) + unit;
        }
        picker.setDisplayedValues(labels);
        // Without wrapping, scrolling stops at 10 instead of jumping back to 1.
        picker.setWrapSelectorWheel(false);
        // Keeps focus off the picker's inner text field, so the count can only be scrolled, not
        // typed, and no keyboard opens.
        picker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        box.addView(picker, matchWrap());

        LinearLayout buttons = new LinearLayout(context);
        TextView cancel = text(16, Color.parseColor("#666666"));
        cancel.setText(R.string.button_q_xiao);
        cancel.setOnClickListener(v -> dismiss());
        TextView ok = text(16, Color.parseColor("#2D8CF0"));
        ok.setText(R.string.button_q_ding);
        ok.setOnClickListener(v -> {
            if (confirmListener != null) {
                confirmListener.onClick(v);
            } else {
                dismiss();
            }
        });
        buttons.addView(cancel, new LinearLayout.LayoutParams(0, dp(48), 1f));
        buttons.addView(ok, new LinearLayout.LayoutParams(0, dp(48), 1f));
        box.addView(buttons, matchWrap());

        setContentView(box);
        Window window = getWindow();
        if (window != null) {
            // An empty drawable replaces the window's default background, so only the rounded
            // white box shows at the corners.
            window.setBackgroundDrawable(new GradientDrawable());
        }
    }

    /** 0: one task; 1: several tasks at once. */
    public void setMode(int mode) {
        // Mode 1 resets the picker to 1; any other mode leaves the value as it is. Calling
        // setCycle or setSelectedValue after setMode therefore decides the starting count.
        if (mode == 1) {
            picker.setValue(1);
        }
    }

    /** The count to start at; null for 1. */
    public void setSelectedValue(Integer value) {
        setCycle(value == null ? 1 : value);
    }

    public int getSelectedValue() {
        return getCycle();
    }

    public void setCycle(int cycle) {
        picker.setValue(Math.max(1, Math.min(MAX_COUNT, cycle)));
    }

    public int getCycle() {
        return picker.getValue();
    }

    /** Reading tasks count readings; other tasks count completions. */
    public void setTaskType(eTaskType taskType) {
        tipView.setText(taskType == eTaskType.read ? R.string.e3_cycle_tip_read : R.string.e3_cycle_tip);
    }

    public void setOnConfirmListener(View.OnClickListener listener) {
        this.confirmListener = listener;
    }

    public void setOnConfirmClickListener(View.OnClickListener listener) {
        setOnConfirmListener(listener);
    }

    private TextView text(int sp, int color) {
        TextView view = new TextView(getContext());
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, sp);
        view.setTextColor(color);
        view.setGravity(Gravity.CENTER);
        return view;
    }

    private LinearLayout.LayoutParams matchWrap() {
        return new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    private int dp(int value) {
        // Converts dp to pixels by screen density, truncated toward zero: 12dp at density 2.625 is
        // 31.5, kept as 31px.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getContext().getResources().getDisplayMetrics());
    }
}
