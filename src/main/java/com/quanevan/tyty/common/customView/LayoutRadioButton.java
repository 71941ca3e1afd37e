/*
 * Groups radio-button helpers: a button that reports its checked state through a one-argument
 * listener, a plain button for list rows, and RadioButtonGroup, which pairs buttons with values by
 * list position. The group keeps single selection itself by listening on every added button, so
 * its buttons need not share a RadioGroup. When one becomes checked, it unchecks the others and
 * passes that button's value to the listener.
 */
package com.quanevan.tyty.common.customView;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CompoundButton;

import androidx.appcompat.widget.AppCompatRadioButton;

import java.util.ArrayList;
import java.util.List;

/**
 * 单选按钮和单选组。
 */
public class LayoutRadioButton {

    /** 选中状态改变。 */
    public interface OnCheckedListener {
        void onChecked(boolean checked);
    }

    /**
     * 单选按钮（放在 RadioGroup 中）：setChecked() 选中它，setCheckedChangeListener 收听选中状态的改变。
     */
    public static class LSRadioButton extends AppCompatRadioButton {

        public LSRadioButton(Context context) {
            super(context);
        }

        public LSRadioButton(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        /** 选中本按钮。 */
        public void setChecked() {
            setChecked(true);
        }

        public void setCheckedChangeListener(OnCheckedListener listener) {
            // Wraps the listener so callers see only the new state; null removes any listener.
            setOnCheckedChangeListener(listener == null ? null : (button, checked) -> listener.onChecked(checked));
        }
    }

    /**
     * 列表行里的单选按钮：选中与否由列表按数据设置。
     */
    public static class CustomLayoutRadioButton extends AppCompatRadioButton {

        public CustomLayoutRadioButton(Context context) {
            super(context);
        }

        public CustomLayoutRadioButton(Context context, AttributeSet attrs) {
            super(context, attrs);
        }
    }

    /**
     * 一组按钮，每个对应一个值：选中一个时取消其他的，并把它的值告诉 OnSelectedListener。
     */
    public static class RadioButtonGroup<T> {

        /** 选中了值 value 的按钮。 */
        public interface OnSelectedListener<T> {
            void onSelected(T value);
        }

        private final List<CompoundButton> buttons = new ArrayList<>();
        private final List<T> values = new ArrayList<>();
        private OnSelectedListener<T> listener;

        public void addButton(CompoundButton button, T value) {
            buttons.add(button);
            values.add(value);
            // Replaces any checked-change listener the button already had. Only becoming checked
            // is acted on, so the unchecks made in onButtonChecked do not start another round.
            button.setOnCheckedChangeListener((b, checked) -> {
                if (checked) {
                    onButtonChecked(b);
                }
            });
        }

        public void setOnSelectedListener(OnSelectedListener<T> listener) {
            this.listener = listener;
        }

        /** 选中值为 value 的按钮（其他的取消）；没有这个值时都不选。 */
        public void setSelectedValue(T value) {
            for (int i = 0; i < buttons.size(); i++) {
                // Values match by equals, with null matching null, and the first match wins. For
                // duplicate values only the earliest button is used. If it was not already
                // checked, checking it runs onButtonChecked, which clears the rest and notifies
                // the listener.
                boolean match = value == null ? values.get(i) == null : value.equals(values.get(i));
                if (match) {
                    buttons.get(i).setChecked(true);
                    return;
                }
            }
            // No value matched, so every button is cleared; unchecking never notifies the
            // listener.
            for (CompoundButton button : buttons) {
                button.setChecked(false);
            }
        }

        private void onButtonChecked(CompoundButton checkedButton) {
            T value = null;
            for (int i = 0; i < buttons.size(); i++) {
                CompoundButton button = buttons.get(i);
                // Buttons are compared by identity. A button added twice reports the value at its
                // last position, because the loop keeps overwriting value.
                if (button == checkedButton) {
                    value = values.get(i);
                } else if (button.isChecked()) {
                    button.setChecked(false);
                }
            }
            // The listener hears every button that becomes checked, including those checked in
            // code through setSelectedValue.
            if (listener != null) {
                listener.onSelected(value);
            }
        }
    }
}
