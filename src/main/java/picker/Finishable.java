/*
 * Builds a picker dialog in code: a title, one NumberPicker wheel for each non-null column given
 * to setPickerData, and cancel and confirm buttons. The Builder holds the display options and the
 * listener, and its initial indices are copied into selection when build() runs. setPickerData
 * must come before show(), because show() makes one wheel per stored column and shows no wheels
 * without them. Confirm writes each wheel's index back into selection, maps it to its entry and
 * passes the entries to the Builder's listener, so reopening the dialog shows the last confirmed
 * pick.
 */
package picker;

import android.app.Dialog;
import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.quanevan.tyty.inst.R;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * A dialog picking one entry from each of up to three columns, such as a start time and a
 * duration; made by its Builder. Entries show their getLabel() text when they have one.
 */
public class Finishable<K, T> {
    /** The hours a day's course times run between. */
    public static final int startHour = 6;
    public static final int endHour = 23;

    private final Builder<?, ?, ?> options;
    /**
     * Holds only the non-null lists, in order. With a null second list, the third list becomes
     * wheel 1, and selection[1] and the second cyclic flag then apply to it.
     */
    private final List<List<? extends T>> columns = new ArrayList<>();
    private final int[] selection = new int[3];
    private Dialog dialog;

    private Finishable(Builder<?, ?, ?> options) {
        this.options = options;
        // Copied, so picks later stored in selection never change the builder's initial array.
        System.arraycopy(options.initial, 0, selection, 0, 3);
    }

    /** The columns' entries; a null list leaves its column out. */
    public void setPickerData(List<? extends T> first, List<? extends T> second, List<? extends T> third) {
        // Each call replaces every column given before.
        columns.clear();
        if (first != null) {
            columns.add(first);
        }
        if (second != null) {
            columns.add(second);
        }
        if (third != null) {
            columns.add(third);
        }
    }

    /** The entries selected when the dialog next shows. */
    public void setSelectOptions(int first, int second, int third) {
        selection[0] = first;
        selection[1] = second;
        selection[2] = third;
    }

    public void show() {
        Context context = options.context;
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        int pad = Math.round(12 * context.getResources().getDisplayMetrics().density);
        root.setPadding(pad, pad, pad, pad);

        TextView title = new TextView(context);
        title.setGravity(Gravity.CENTER);
        title.setText(options.titleText);
        // A color of 0 counts as unset and keeps the default text color.
        if (options.titleColor != 0) {
            title.setTextColor(options.titleColor);
        }
        root.addView(title);

        LinearLayout wheels = new LinearLayout(context);
        List<NumberPicker> pickers = new ArrayList<>();
        for (int c = 0; c < columns.size(); c++) {
            List<? extends T> items = columns.get(c);
            NumberPicker picker = new NumberPicker(context);
            // An empty list leaves the wheel without labels, and confirm delivers null for that
            // column.
            if (!items.isEmpty()) {
                String[] labels = new String[items.size()];
                for (int i = 0; i < items.size(); i++) {
                    labels[i] = label(items.get(i));
                }
                picker.setMinValue(0);
                picker.setMaxValue(items.size() - 1);
                picker.setDisplayedValues(labels);
                // Clamps the stored index into range: with 5 entries, 9 becomes 4 and -1 becomes
                // 0.
                picker.setValue(Math.max(0, Math.min(items.size() - 1, selection[c])));
            }
            picker.setWrapSelectorWheel(options.cyclic[c]);
            // A size of 0 or less keeps the wheel's default size.
            if (options.contentTextSize > 0) {
                picker.setTextSize(options.contentTextSize);
            }
            pickers.add(picker);
            wheels.addView(picker, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        }
        root.addView(wheels);

        LinearLayout buttons = new LinearLayout(context);
        Button cancel = button(context, R.string.button_q_xiao);
        Button confirm = button(context, R.string.button_q_ding);
        buttons.addView(cancel, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        buttons.addView(confirm, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        root.addView(buttons);

        // A new dialog is made on each show(), and dismiss() closes only the latest one.
        dialog = new Dialog(context);
        // When dialogMode is false, back and outside taps do nothing, so only the two buttons
        // close the dialog.
        dialog.setCancelable(options.dialogMode);
        dialog.setContentView(root);
        cancel.setOnClickListener(v -> dialog.dismiss());
        confirm.setOnClickListener(v -> {
            // Sized 3 whatever the wheel count, so slots past the last wheel stay null; two
            // columns give a null third argument.
            Object[] picked = new Object[3];
            for (int c = 0; c < pickers.size(); c++) {
                List<? extends T> items = columns.get(c);
                selection[c] = pickers.get(c).getValue();
                picked[c] = items.isEmpty() ? null : items.get(selection[c]);
            }
            // The dialog closes before the listener runs.
            dialog.dismiss();
            options.deliver(picked, v);
        });
        dialog.show();
    }

    public void dismiss() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    private Button button(Context context, int textRes) {
        Button button = new Button(context);
        button.setText(textRes);
        // getDimension gives pixels, hence the pixel unit; a resource id of 0 leaves the default
        // size.
        if (options.buttonTextSizeRes != 0) {
            button.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(options.buttonTextSizeRes));
        }
        return button;
    }

    /**
     * Uses a public no-argument getLabel() when the entry's class has one, found through getMethod
     * so inherited methods count. A missing method, a null label or an exception thrown inside
     * getLabel falls back to toString(). PickerOption has no getLabel, so its toString label is
     * shown.
     */
    private String label(Object item) {
        if (item == null) {
            return "";
        }
        try {
            Method getLabel = item.getClass().getMethod("getLabel");
            Object label = getLabel.invoke(item);
            if (label != null) {
                return label.toString();
            }
        } catch (ReflectiveOperationException ignored) {
            // Entries without getLabel() show their text form.
        }
        return item.toString();
    }

    /** Told the entries picked from each column (null for a missing column). */
    public interface OnOptionsSelectListener<A, B, C> {
        void onOptionsSelect(A first, B second, C third, View view);
    }

    /** Sets the picker up; the column types are A, B and C. */
    public static class Builder<A, B, C> {
        final Context context;
        final OnOptionsSelectListener<A, B, C> listener;
        boolean dialogMode;
        int contentTextSize;
        final boolean[] cyclic = new boolean[3];
        int buttonTextSizeRes;
        int titleColor;
        String titleText;
        final int[] initial = new int[3];

        public Builder(Context context, OnOptionsSelectListener<A, B, C> listener) {
            this.context = context;
            this.listener = listener;
        }

        /** A dialog that a tap outside or back closes. */
        public Builder<A, B, C> setDialogMode(boolean dialogMode) {
            this.dialogMode = dialogMode;
            return this;
        }

        /** The entries' text size, in pixels. */
        public Builder<A, B, C> setContentTextSize(int size) {
            this.contentTextSize = size;
            return this;
        }

        /** Whether each column wraps around. */
        public Builder<A, B, C> setCyclic(boolean first, boolean second, boolean third) {
            cyclic[0] = first;
            cyclic[1] = second;
            cyclic[2] = third;
            return this;
        }

        /** A dimension resource. */
        public Builder<A, B, C> setButtonTextSize(int dimenRes) {
            this.buttonTextSizeRes = dimenRes;
            return this;
        }

        public Builder<A, B, C> setTitleColor(int color) {
            this.titleColor = color;
            return this;
        }

        public Builder<A, B, C> setTitleText(String text) {
            this.titleText = text;
            return this;
        }

        public Builder<A, B, C> setInitialOptions(int first, int second, int third) {
            initial[0] = first;
            initial[1] = second;
            initial[2] = third;
            return this;
        }

        /**
         * K and T are chosen by the caller and are not tied to A, B and C.
         */
        public <K, T> Finishable<K, T> build() {
            return new Finishable<>(this);
        }

        @SuppressWarnings("unchecked")
        void deliver(Object[] picked, View view) {
            if (listener != null) {
                listener.onOptionsSelect((A) picked[0], (B) picked[1], (C) picked[2], view);
            }
        }
    }
}
