package helper;

/**
 * Decides which red dots a booking calendar asks for when it shows a range of days: before any
 * day is selected, the dots of every reservation status; once a day is selected, the shown range,
 * reaching back from the range to the selected day when that lies before it.
 */
public class RedDotLoader {

    /** The three ways the calendar can load its dots. */
    public interface RedDotCallback {
        /** The dots of the shown range. */
        void loadCurrentRange();

        /** The dots from before the shown range (back to the selected day) up to its end. */
        void loadEarlierRange();

        /** The dots of all reservation statuses in the range. */
        void loadAllStatuses();
    }

    /** The selected day, in milliseconds; 0 while none is selected. */
    private long selectedTime;

    /** Hears the day the calendar is to show selected (the first day with bookings). */
    public interface SelectionListener {
        void onSelected(long selectedTime);
    }

    private SelectionListener selectionListener;

    public void setSelectionListener(SelectionListener listener) {
        this.selectionListener = listener;
    }

    public void setSelectedTime(long selectedTime) {
        this.selectedTime = selectedTime;
        if (selectionListener != null) {
            selectionListener.onSelected(selectedTime);
        }
    }

    public void load(long rangeStartMillis, long rangeEndMillis, RedDotCallback callback) {
        if (callback == null) {
            return;
        }
        if (selectedTime <= 0) {
            callback.loadAllStatuses();
        } else if (selectedTime < rangeStartMillis) {
            callback.loadEarlierRange();
        } else {
            callback.loadCurrentRange();
        }
    }
}
