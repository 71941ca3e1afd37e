/*
 * Builds a deadline dialog entirely in code and reports the teacher's choice to an
 * OnDeadlineListener. showDeadline lays out the title, name, start, optional submission count, a
 * tappable end date, a hidden note line, a late-work checkbox and two buttons. The chosen end is
 * kept in a one-element array shared by the end view's click handler, the date picker callback and
 * the OK handler. The dialog and note view are fields, so close and updateText act on the dialog
 * shown most recently. Times use the yyyy-MM-dd HH:mm:ss format.
 */
package deadline;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quanevan.tyty.common.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * Changes the deadline of a published assignment: shows its name, start and how many have
 * submitted, lets the teacher pick a new end date (the end keeps its time of day) and whether
 * late work is accepted. The presenter may update the text under the date (updateText).
 */
public class DeadlineDialog implements DeadlineHandle {
    /**
     * pickEnd parses the current end with this pattern; an end in any other form opens the picker
     * at today's date.
     */
    private static final String TIME = "yyyy-MM-dd HH:mm:ss";

    /** Told the new end, the start and end as they were, and whether late work is accepted. */
    public interface OnDeadlineListener {
        /**
         * selectedTime is the picked end, or the original endTime when no date was picked.
         * startTimeStr and endTimeStr are exactly what showDeadline was given.
         */
        void onDeadlineSelected(String selectedTime, String startTimeStr, String endTimeStr, boolean lateTask);
    }

    private final Activity activity;
    /**
     * Replaced by each showDeadline call.
     */
    private Dialog dialog;
    /**
     * Null until the first showDeadline, so updateText does nothing before then.
     */
    private TextView noteView;

    public DeadlineDialog(Activity activity) {
        this.activity = activity;
    }

    /**
     * editable: the end can be changed; submitCount: submissions so far (null: unknown);
     * lateSupported: late work accepted now; reset: the late option starts off.
     */
    public void showDeadline(String title, String name, boolean editable, Integer submitCount, String startTime,
                             String endTime, boolean lateSupported, boolean reset, OnDeadlineListener listener) {
        dialog = new Dialog(activity);
        // The window's title bar is removed; the title is its own TextView inside the box.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        LinearLayout box = new LinearLayout(activity);
        box.setOrientation(LinearLayout.VERTICAL);
        int pad = dp(20);
        // Padding is 20dp on the left, top and right, and 8dp below the buttons.
        box.setPadding(pad, pad, pad, dp(8));
        GradientDrawable bg = new GradientDrawable();
        bg.setColor(Color.WHITE);
        bg.setCornerRadius(dp(12));
        box.setBackground(bg);

        TextView titleView = text(17, Color.parseColor("#333333"));
        titleView.setGravity(Gravity.CENTER);
        titleView.setText(title);
        box.addView(titleView, matchWrap());

        TextView nameView = text(15, Color.parseColor("#333333"));
        nameView.setText(name);
        nameView.setPadding(0, dp(12), 0, 0);
        box.addView(nameView, matchWrap());

        TextView startView = text(13, Color.parseColor("#999999"));
        // A null start is shown as an empty value after the label.
        startView.setText(activity.getString(R.string.e3_deadline_start, startTime == null ? "" : startTime));
        box.addView(startView, matchWrap());

        // A null count leaves the row out, while 0 is still shown.
        if (submitCount != null) {
            TextView countView = text(13, Color.parseColor("#999999"));
            countView.setText(activity.getString(R.string.e3_deadline_submitted, submitCount));
            box.addView(countView, matchWrap());
        }

        // An array lets the lambdas change the chosen end, since a captured local must be
        // effectively final.
        final String[] selected = {endTime};
        TextView endView = text(16, Color.parseColor("#2D8CF0"));
        endView.setText(activity.getString(R.string.description_jzrq) + "：" + (endTime == null ? "" : endTime));
        endView.setPadding(0, dp(12), 0, dp(4));
        // A disabled view does not fire its click listener, so a read-only end never opens the
        // picker and stays endTime.
        endView.setEnabled(editable);
        endView.setOnClickListener(v -> pickEnd(selected, endView));
        box.addView(endView, matchWrap());

        noteView = text(12, Color.parseColor("#FF8A00"));
        // Hidden until updateText gives it non-empty text.
        noteView.setVisibility(View.GONE);
        box.addView(noteView, matchWrap());

        CheckBox late = new CheckBox(activity);
        late.setText(R.string.e3_deadline_late);
        // Checked only when late work is supported and reset is false; lateSupported true with
        // reset true starts unchecked.
        late.setChecked(!reset && lateSupported);
        box.addView(late, matchWrap());

        LinearLayout buttons = new LinearLayout(activity);
        TextView cancel = text(16, Color.parseColor("#666666"));
        cancel.setGravity(Gravity.CENTER);
        cancel.setText(R.string.button_q_xiao);
        cancel.setOnClickListener(v -> close());
        TextView ok = text(16, Color.parseColor("#2D8CF0"));
        ok.setGravity(Gravity.CENTER);
        ok.setText(R.string.button_q_ding);
        ok.setOnClickListener(v -> {
            // The dialog closes before the listener runs; the listener then gets the shared slot,
            // the original times and the checkbox state.
            close();
            if (listener != null) {
                listener.onDeadlineSelected(selected[0], startTime, endTime, late.isChecked());
            }
        });
        // Zero width with weight 1 each splits the row into equal halves, 48dp high.
        buttons.addView(cancel, new LinearLayout.LayoutParams(0, dp(48), 1f));
        buttons.addView(ok, new LinearLayout.LayoutParams(0, dp(48), 1f));
        box.addView(buttons, matchWrap());

        dialog.setContentView(box);
        Window window = dialog.getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new GradientDrawable());
        }
        dialog.show();
    }

    /** A note under the end date (empty hides it). */
    @Override
    public void updateText(String text) {
        if (noteView != null) {
            noteView.setText(text);
            noteView.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
        }
    }

    public void close() {
        // Does nothing if no dialog was shown yet or it is already dismissed.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    private void pickEnd(String[] selected, TextView endView) {
        SimpleDateFormat format = new SimpleDateFormat(TIME, Locale.getDefault());
        Calendar end = Calendar.getInstance();
        try {
            // A null or unparseable end leaves the calendar at the current moment.
            if (selected[0] != null) {
                end.setTime(format.parse(selected[0]));
            }
        } catch (ParseException ignored) {
            // starts at now
        }
        new DatePickerDialog(activity, (picker, year, month, day) -> {
            // Only year, month and day change, so the time of day stays: an end at 23:59:00 moved
            // to another day is still 23:59:00. If parsing failed, the time of day is the moment
            // the picker opened.
            end.set(year, month, day);
            // The slot holds the new end for the OK button, and the label is rewritten to show it.
            selected[0] = format.format(end.getTime());
            endView.setText(activity.getString(R.string.description_jzrq) + "：" + selected[0]);
        }, end.get(Calendar.YEAR), end.get(Calendar.MONTH), end.get(Calendar.DAY_OF_MONTH)).show();
    }

    private TextView text(int sp, int color) {
        TextView view = new TextView(activity);
        // Sizes are in sp, so they follow the user's font scale.
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, sp);
        view.setTextColor(color);
        return view;
    }

    private static LinearLayout.LayoutParams matchWrap() {
        return new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    private int dp(int value) {
        // Converts dp to pixels with the display density: at density 3.0, dp(20) gives 60.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, activity.getResources().getDisplayMetrics());
    }
}
