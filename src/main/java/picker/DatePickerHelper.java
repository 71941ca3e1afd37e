package picker;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.text.TextUtils;

import java.util.Calendar;

/**
 * Lets the user pick a day in the system date picker; the listener gets it (at 00:00) and the
 * picker view. Months are 0-based as in Calendar.
 */
public class DatePickerHelper {

    /** Opens at today. */
    public static void show(Activity activity, String title, DateSelectListener listener) {
        Calendar today = Calendar.getInstance();
        showAt(activity, title, today.get(Calendar.YEAR), today.get(Calendar.MONTH), today.get(Calendar.DAY_OF_MONTH), listener);
    }

    public static void showDefault(Activity activity, String title, DateSelectListener listener) {
        show(activity, title, listener);
    }

    /** Opens at the given day. */
    public static void showAt(Activity activity, String title, int year, int month, int day, DateSelectListener listener) {
        open(activity, title, year, month, day, null, listener);
    }

    public static void showWithDate(Activity activity, String title, int year, int month, int day, DateSelectListener listener) {
        showAt(activity, title, year, month, day, listener);
    }

    /** Opens at the given day; no day after the max day can be picked. */
    public static void show(Activity activity, String title, int year, int month, int day,
                            int maxYear, int maxMonth, int maxDay, DateSelectListener listener) {
        Calendar max = Calendar.getInstance();
        max.clear();
        max.set(maxYear, maxMonth, maxDay, 23, 59, 59);
        open(activity, title, year, month, day, max, listener);
    }

    private static void open(Activity activity, String title, int year, int month, int day, Calendar max, DateSelectListener listener) {
        DatePickerDialog dialog = new DatePickerDialog(activity, (view, y, m, d) -> {
            Calendar picked = Calendar.getInstance();
            picked.clear();
            picked.set(y, m, d);
            if (listener != null) {
                listener.onDateSelected(picked.getTime(), view);
            }
        }, year, month, day);
        if (max != null) {
            dialog.getDatePicker().setMaxDate(max.getTimeInMillis());
        }
        if (!TextUtils.isEmpty(title)) {
            dialog.setTitle(title);
        }
        dialog.show();
    }
}
