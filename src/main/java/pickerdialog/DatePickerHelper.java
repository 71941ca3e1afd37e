package pickerdialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import java.util.List;

import picker.PickerOption;

/**
 * Lets the user pick from up to three lists of options, one wheel each (each option shown as its
 * text). The listener gets the options picked (null for a list not given) and the wheels' view.
 */
public class DatePickerHelper<T> {

    /** The options picked in the first, second and third list. */
    public interface OnOptionsSelectListener<T> {
        void onOptionsSelected(PickerOption<? extends T> option1, PickerOption<? extends T> option2,
                               PickerOption<? extends T> option3, View view);
    }

    private final Activity activity;
    private OnOptionsSelectListener<T> listener;

    public DatePickerHelper(Activity activity) {
        this.activity = activity;
    }

    public DatePickerHelper<T> setOnSelected(OnOptionsSelectListener<T> listener) {
        this.listener = listener;
        return this;
    }

    /** selected: the option shown first in the first list. */
    public void show(List<? extends PickerOption<? extends T>> options1, List<? extends PickerOption<? extends T>> options2,
                     List<? extends PickerOption<? extends T>> options3, int selected, String title) {
        if (options1 == null || options1.isEmpty()) {
            return;
        }
        LinearLayout wheels = new LinearLayout(activity);
        wheels.setGravity(Gravity.CENTER);
        NumberPicker wheel1 = addWheel(wheels, options1, selected);
        NumberPicker wheel2 = addWheel(wheels, options2, 0);
        NumberPicker wheel3 = addWheel(wheels, options3, 0);
        AlertDialog.Builder builder = new AlertDialog.Builder(activity)
                .setView(wheels)
                .setNegativeButton(android.R.string.cancel, null)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                    if (listener != null) {
                        listener.onOptionsSelected(pick(options1, wheel1), pick(options2, wheel2), pick(options3, wheel3), wheels);
                    }
                });
        if (!TextUtils.isEmpty(title)) {
            builder.setTitle(title);
        }
        builder.show();
    }

    private NumberPicker addWheel(LinearLayout wheels, List<? extends PickerOption<? extends T>> options, int selected) {
        if (options == null || options.isEmpty()) {
            return null;
        }
        String[] labels = new String[options.size()];
        for (int i = 0; i < labels.length; i++) {
            labels[i] = String.valueOf(options.get(i));
        }
        NumberPicker wheel = new NumberPicker(activity);
        wheel.setMinValue(0);
        wheel.setMaxValue(labels.length - 1);
        wheel.setDisplayedValues(labels);
        wheel.setWrapSelectorWheel(false);
        wheel.setValue(Math.max(0, Math.min(selected, labels.length - 1)));
        wheels.addView(wheel);
        return wheel;
    }

    private static <O> O pick(List<? extends O> options, NumberPicker wheel) {
        return wheel == null || options == null ? null : options.get(wheel.getValue());
    }
}
