/*
 * A Dialog that builds its form in code in onCreate from protected fields, so it can be filled
 * before the first show and refilled on later opens. showSerialEdit stores the values, pushes them
 * into the views if the form already exists, and shows. onConfirm checks the title and time order,
 * stores the accepted values, dismisses and calls deliver, which a subclass may override to reach
 * its own listener. showError reopens a dismissed dialog when given a message, so a save that
 * fails after confirm brings the editor back with the reason.
 */
package edit;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quanevan.tyty.inst.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Edits a shared serial task: its title, its place in the series, its start and end time and
 * whether late work is allowed. The editor closes on confirm; a save that then fails comes back
 * through showError, which opens it again with the message.
 */
public class SkinManager extends Dialog implements ShareDialog {
    /**
     * One formatter is shared by all instances for both parsing and formatting, so picked times
     * and checked times use the same pattern.
     */
    private static final SimpleDateFormat FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);

    /**
     * Form state read by onCreate; protected so a subclass's own open method can set it before
     * show.
     */
    protected String heading;
    protected String title;
    protected boolean titleEditable;
    protected Integer index;
    protected boolean indexEditable;
    protected String startTime;
    protected String endTime;
    protected boolean allowLate;
    /**
     * showSerialEdit does not set this flag, so it keeps whatever a subclass or an earlier open
     * left; when true, it locks the index, times and late option.
     */
    protected boolean onlyTitle;
    private Listener listener;

    /**
     * Null until onCreate, which Dialog runs on the first show only.
     */
    private TextView headingView;
    private EditText titleInput;
    private EditText indexInput;
    private TextView startText;
    private TextView endText;
    private CheckBox lateCheck;
    private TextView errorText;

    public SkinManager(Context context) {
        super(context);
    }

    /**
     * Shows the editor: heading over the form, the task's title (editable or not), its index in
     * the series (editable when canSetIndex), its times and late-work option. The listener gets
     * the new title, index, start time and late-work option.
     */
    public void showSerialEdit(String heading, String title, boolean titleEditable, Integer index, String startTime,
                               String endTime, boolean allowLate, boolean canSetIndex, Listener listener) {
        this.heading = heading;
        this.title = title;
        this.titleEditable = titleEditable;
        this.index = index;
        this.indexEditable = canSetIndex;
        this.startTime = startTime;
        this.endTime = endTime;
        this.allowLate = allowLate;
        this.listener = listener;
        // onCreate does not run again on a reopen, so new values must be pushed into the built
        // views here; on the first open, onCreate reads the fields instead.
        if (titleInput != null) {
            headingView.setText(heading);
            titleInput.setText(title);
            titleInput.setEnabled(titleEditable);
            indexInput.setText(index == null ? "" : String.valueOf(index));
            // The index is editable only when canSetIndex is true and onlyTitle is false; a null
            // index hides the input entirely.
            indexInput.setEnabled(indexEditable && !onlyTitle);
            indexInput.setVisibility(index == null ? View.GONE : View.VISIBLE);
            startText.setText(startTime);
            endText.setText(endTime);
            lateCheck.setChecked(allowLate);
        }
        show();
    }

    /** The start time shown, for instance after a check corrected it. */
    public void setStartTime(String startTime) {
        // Kept in the field too, so a first show after this call builds the row with the pushed
        // value.
        this.startTime = startTime;
        if (startText != null) {
            startText.setText(startTime);
        }
    }

    @Override
    public void showError(String message) {
        // A non-empty message reopens the dialog that onConfirm dismissed; if the form was never
        // built, show runs onCreate first, so errorText exists by the next check. A null or empty
        // message only hides the line and never shows the dialog.
        if (!TextUtils.isEmpty(message) && !isShowing()) {
            show();
        }
        if (errorText != null) {
            errorText.setText(message);
            errorText.setVisibility(TextUtils.isEmpty(message) ? View.GONE : View.VISIBLE);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Context context = getContext();
        // 16dp in pixels, rounded: at density 1.5 this is 24.
        int pad = Math.round(16 * context.getResources().getDisplayMetrics().density);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(pad, pad, pad, pad);

        headingView = new TextView(context);
        headingView.setText(heading);
        headingView.setGravity(Gravity.CENTER);
        headingView.setTextSize(17);
        root.addView(headingView);

        titleInput = new EditText(context);
        titleInput.setText(title);
        titleInput.setHint(R.string.description_hint_card_title_edit);
        titleInput.setEnabled(titleEditable);
        root.addView(titleInput);

        indexInput = new EditText(context);
        indexInput.setInputType(InputType.TYPE_CLASS_NUMBER);
        indexInput.setHint(R.string.description_x_hao);
        indexInput.setText(index == null ? "" : String.valueOf(index));
        indexInput.setEnabled(indexEditable && !onlyTitle);
        indexInput.setVisibility(index == null ? View.GONE : View.VISIBLE);
        root.addView(indexInput);

        startText = row(root, R.string.e1_start_time, startTime);
        // A disabled row ignores taps, so under onlyTitle the pickers cannot open.
        startText.setEnabled(!onlyTitle);
        startText.setOnClickListener(v -> pickTime(startText));
        endText = row(root, R.string.e1_end_time, endTime);
        endText.setEnabled(!onlyTitle);
        endText.setOnClickListener(v -> pickTime(endText));

        lateCheck = new CheckBox(context);
        lateCheck.setText(R.string.e1_allow_late);
        lateCheck.setChecked(allowLate);
        lateCheck.setEnabled(!onlyTitle);
        root.addView(lateCheck);

        errorText = new TextView(context);
        errorText.setTextColor(Color.RED);
        errorText.setVisibility(View.GONE);
        root.addView(errorText);

        LinearLayout buttons = new LinearLayout(context);
        Button cancel = new Button(context);
        cancel.setText(R.string.button_q_xiao);
        cancel.setOnClickListener(v -> dismiss());
        Button confirm = new Button(context);
        confirm.setText(R.string.button_q_ding);
        confirm.setOnClickListener(v -> onConfirm());
        // Zero width with equal weights splits the row evenly between cancel and confirm.
        buttons.addView(cancel, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        buttons.addView(confirm, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        root.addView(buttons);
        setContentView(root);
    }

    private TextView row(LinearLayout root, int labelRes, String value) {
        LinearLayout line = new LinearLayout(getContext());
        line.setGravity(Gravity.CENTER_VERTICAL);
        TextView label = new TextView(getContext());
        label.setText(labelRes);
        // Weights 1 and 2 give the label a third of the row and the value two thirds.
        line.addView(label, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        TextView valueView = new TextView(getContext());
        valueView.setText(value);
        int pad = Math.round(10 * getContext().getResources().getDisplayMetrics().density);
        valueView.setPadding(pad, pad, 0, pad);
        line.addView(valueView, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 2));
        root.addView(line);
        return valueView;
    }

    /** A date, then a time of day, replace the field's time. */
    private void pickTime(TextView field) {
        Calendar calendar = Calendar.getInstance();
        try {
            // The field's own text seeds the pickers, so a second pick starts from the first
            // pick's result.
            Date current = FORMAT.parse(field.getText().toString());
            if (current != null) {
                calendar.setTime(current);
            }
        } catch (ParseException ignored) {
            // An empty or foreign time starts the pickers at now.
        }
        new DatePickerDialog(getContext(), (view, year, month, day) -> {
            // Only the date changes here; hour and minute still hold the parsed or current time
            // that seeds the time picker.
            calendar.set(year, month, day);
            new TimePickerDialog(getContext(), (timeView, hour, minute) -> {
                calendar.set(Calendar.HOUR_OF_DAY, hour);
                calendar.set(Calendar.MINUTE, minute);
                // Seconds are reset to 0; milliseconds are left as they were, but the pattern does
                // not print them.
                calendar.set(Calendar.SECOND, 0);
                field.setText(FORMAT.format(calendar.getTime()));
            }, calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), true).show();
        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH)).show();
    }

    /** The title and times are checked here; the listener saves the edit. */
    private void onConfirm() {
        String newTitle = titleInput.getText().toString().trim();
        // The title is required even when its input is locked, so a locked empty title blocks
        // confirm.
        if (TextUtils.isEmpty(newTitle)) {
            showError(getContext().getString(R.string.description_hint_card_title_edit));
            return;
        }
        String start = startText.getText().toString();
        String end = endText.getText().toString();
        try {
            // End must be strictly after start, so equal times also fail: for example, both at
            // 08:00:00 on the same day show the message. If either time is empty, the check is
            // skipped.
            if (!TextUtils.isEmpty(start) && !TextUtils.isEmpty(end) && !FORMAT.parse(end).after(FORMAT.parse(start))) {
                showError(getContext().getString(R.string.message_tst_end_must_greater_start_again));
                return;
            }
        } catch (ParseException ignored) {
            // Times in another format are passed on unchecked.
        }
        // Clears any earlier error before closing, so a reopen through showError never shows a
        // stale message beside the new one.
        showError(null);
        startTime = start;
        endTime = end;
        title = newTitle;
        allowLate = lateCheck.isChecked();
        // Dismissed before deliver, so a failure the listener reports through showError reopens
        // the editor.
        dismiss();
        // The index goes as trimmed typed text, empty when the input is hidden; the checkbox state
        // equals the allowLate just stored.
        deliver(newTitle, indexInput.getText().toString().trim(), start, end, lateCheck.isChecked());
    }

    /** Hands the edit to the listener of the way the editor was opened. */
    protected void deliver(String newTitle, String newIndex, String start, String end, boolean late) {
        if (listener != null) {
            // This listener receives no end time; the accepted end stays in endTime.
            listener.onSerialEdited(newTitle, newIndex, start, late);
        }
    }

    /** The new title, index (as typed), start time and late-work option. */
    public interface Listener {
        void onSerialEdited(String title, String index, String startTime, boolean allowLate);
    }
}
