/*
 * Builds a calendar dialog in code and keeps a set of chosen day strings, which each calendar tap
 * toggles and which is shown sorted under the calendar. The cancel button and back both go through
 * cancel(), whose listener tells the picked-dates listener close(). OK hands the listener a copy
 * of the set and leaves the dialog open for the listener to dismiss; without a listener OK just
 * dismisses. setSelectedDates replaces the set, for example before the dialog is shown.
 */
package app.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CalendarView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * Picks several days ("yyyy-MM-dd") on a calendar: tapping a day adds it, tapping it again takes
 * it out. The chosen days are listed under the calendar; confirm hands them over.
 */
public class SelectDateDialog extends Dialog {

    /** The days were confirmed, or the dialog was closed without them. */
    public interface OnDatesPickedListener {
        void onConfirm(HashSet<String> dates);

        void close();
    }

    /**
     * Holds zero-padded yyyy-MM-dd strings, so sorting them as text in showDates puts them in date
     * order.
     */
    private final HashSet<String> dates = new HashSet<>();
    private final TextView datesText;
    private OnDatesPickedListener listener;

    public SelectDateDialog(Context context) {
        super(context);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        // Converts 12 dp to pixels, truncating; at density 2.0 this gives 24 px.
        int pad = (int) (12 * context.getResources().getDisplayMetrics().density);
        layout.setPadding(pad, pad, pad, pad);

        CalendarView calendar = new CalendarView(context);
        // Sets the minimum a second before now, so today stays selectable while earlier days are
        // blocked.
        calendar.setMinDate(System.currentTimeMillis() - 1000);
        // CalendarView months count from 0, hence month + 1: month 0, day 5 becomes "-01-05" after
        // the year.
        calendar.setOnDateChangeListener((view, year, month, dayOfMonth) ->
                toggle(String.format(Locale.US, "%04d-%02d-%02d", year, month + 1, dayOfMonth)));
        layout.addView(calendar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        datesText = new TextView(context);
        datesText.setPadding(0, pad, 0, pad);
        layout.addView(datesText);

        LinearLayout buttons = new LinearLayout(context);
        buttons.setGravity(Gravity.END);
        Button closeButton = new Button(context);
        closeButton.setText(android.R.string.cancel);
        // Uses cancel() rather than dismiss() so the cancel listener set below runs and the
        // listener hears close().
        closeButton.setOnClickListener(v -> cancel());
        Button okButton = new Button(context);
        okButton.setText(android.R.string.ok);
        okButton.setOnClickListener(v -> {
            if (listener != null) {
                // Hands over a copy so later taps on the still-open dialog don't change the set
                // the listener received.
                listener.onConfirm(new HashSet<>(dates));
            } else {
                dismiss();
            }
        });
        buttons.addView(closeButton);
        buttons.addView(okButton);
        layout.addView(buttons);

        setContentView(layout);
        setOnCancelListener(d -> {
            if (listener != null) {
                listener.close();
            }
        });
    }

    /** The days shown as chosen (copied). */
    public void setSelectedDates(Set<String> selected) {
        // Clears first so days missing from selected are dropped; a null argument leaves no day
        // chosen.
        dates.clear();
        if (selected != null) {
            dates.addAll(selected);
        }
        showDates();
    }

    public void setOnDatesPickedListener(OnDatesPickedListener listener) {
        this.listener = listener;
    }

    private void toggle(String date) {
        // remove() returns false when the day was absent, so one call decides between taking it
        // out and adding it.
        if (!dates.remove(date)) {
            dates.add(date);
        }
        showDates();
    }

    private void showDates() {
        List<String> sorted = new ArrayList<>(dates);
        // Fixed-width fields make text order match date order; an empty set shows empty text.
        Collections.sort(sorted);
        datesText.setText(TextUtils.join("  ", sorted));
    }
}
