/*
 * Builds an AlertDialog in code to edit a homework's name, start and end time and late-work flag.
 * The times are kept as "yyyy-MM-dd HH:mm:ss" strings in fields shared by open, the pickers and
 * setStartTime. Tapping a time row runs a date picker and then a time picker, which rewrite the
 * field and the row. setStartTime lets the page overwrite the start while the dialog is up. OK
 * reads the fields when it is pressed, so the latest picked or pushed values reach the listener.
 */
package dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.text.TextUtils;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quanevan.tyty.common.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * Edits a homework's name and its start and end times; the page checks the times and may push a
 * corrected start back with setStartTime().
 */
public class SongLibraryManager implements SelectLessonListener {
    private static final String FORMAT = "yyyy-MM-dd HH:mm:ss";

    private final Activity activity;
    private TextView startView;
    private TextView endView;
    private String startTime;
    private String endTime;

    public interface OnEditListener {
        void onEdit(String title, String startTime, String endTime, boolean hasSupportLateTask);
    }

    public SongLibraryManager(Activity activity) {
        this.activity = activity;
    }

    /**
     * Opens the dialog with the homework's name (editable when nameEditable), times and whether
     * late work is accepted; OK hands the new values to the listener.
     */
    public void open(String title, String description, String name, boolean nameEditable,
                     String start, String end, boolean hasSupportLateTask, OnEditListener listener) {
        startTime = start;
        endTime = end;
        // 16dp in pixels: at density 2.0 this is 32, giving 32 px sides and a 16 px top.
        int pad = (int) (16 * activity.getResources().getDisplayMetrics().density);
        LinearLayout box = new LinearLayout(activity);
        box.setOrientation(LinearLayout.VERTICAL);
        box.setPadding(pad, pad / 2, pad, 0);

        TextView desc = new TextView(activity);
        desc.setText(description);
        box.addView(desc);
        EditText nameEdit = new EditText(activity);
        nameEdit.setSingleLine(true);
        nameEdit.setText(name);
        nameEdit.setEnabled(nameEditable);
        box.addView(nameEdit);

        startView = timeRow(box, R.string.area_a_start_time, true);
        endView = timeRow(box, R.string.area_a_end_time, false);
        showTimes();

        CheckBox lateCheck = new CheckBox(activity);
        lateCheck.setText(R.string.area_a_allow_late);
        lateCheck.setChecked(hasSupportLateTask);
        box.addView(lateCheck);

        new AlertDialog.Builder(activity)
                .setTitle(title)
                .setView(box)
                .setPositiveButton(android.R.string.ok, (d, w) -> {
                    String newName = nameEdit.getText().toString().trim();
                    if (listener != null) {
                        // A blank or whitespace-only name falls back to the name passed to open;
                        // the times come from the fields, not from the rows' text.
                        listener.onEdit(TextUtils.isEmpty(newName) ? name : newName, startTime, endTime,
                                lateCheck.isChecked());
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    /** The page corrected the start time. */
    @Override
    public void setStartTime(String start) {
        // Replaces the start even if the teacher picked one already; the row is refreshed once
        // open has built it.
        startTime = start;
        showTimes();
    }

    private TextView timeRow(LinearLayout box, int label, boolean isStart) {
        TextView labelView = new TextView(activity);
        labelView.setText(label);
        box.addView(labelView);
        TextView value = new TextView(activity);
        value.setPadding(0, 8, 0, 8);
        value.setOnClickListener(v -> pick(isStart));
        box.addView(value);
        return value;
    }

    /**
     * The views are null until open has built the rows, so a setStartTime before open only stores
     * the value; both views are created together, so checking one is enough.
     */
    private void showTimes() {
        if (startView != null) {
            startView.setText(startTime);
            endView.setText(endTime);
        }
    }

    /** A date, then a time of day. */
    private void pick(boolean isStart) {
        SimpleDateFormat format = new SimpleDateFormat(FORMAT, Locale.US);
        Calendar c = Calendar.getInstance();
        try {
            String current = isStart ? startTime : endTime;
            // Only the first 19 characters, the length of the pattern's output, are parsed, so any
            // trailing fraction is ignored; null, shorter or unparsable text leaves both pickers
            // at the current time.
            if (current != null && current.length() >= 19) {
                c.setTime(format.parse(current.substring(0, 19)));
            }
        } catch (ParseException ignored) {
        }
        new DatePickerDialog(activity, (view, y, m, d) -> new TimePickerDialog(activity, (tv, h, min) -> {
            // The zero-based month from DatePickerDialog matches Calendar's; seconds are set to 0,
            // so a picked time always ends in ":00".
            c.set(y, m, d, h, min, 0);
            String text = format.format(c.getTime());
            if (isStart) {
                startTime = text;
            } else {
                endTime = text;
            }
            showTimes();
        }, c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE), true).show(),
                c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH)).show();
    }
}
