package picker;

import android.view.View;

import java.util.Date;

/**
 * Gets the date picked in a date picker, and the view it was confirmed from.
 */
public interface DateSelectListener {
    void onDateSelected(Date date, View v);
}
