package app.schedule;

import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.widget.EditText;

import java.util.ArrayList;
import java.util.List;

/**
 * 限制输入框的最大字数，并在每次变化时报告当前字数（可选去掉首尾空白后再计数）。
 */
public class InputLimiter {

    public interface LengthListener {
        void onLengthChanged(int maxLength, int length);
    }

    private final EditText editText;
    private boolean trimEnabled = true;
    private TextWatcher watcher;

    private InputLimiter(EditText editText) {
        this.editText = editText;
    }

    public static InputLimiter with(EditText editText) {
        return new InputLimiter(editText);
    }

    public static InputLimiter of(EditText editText) {
        return with(editText);
    }

    /** Whether leading and trailing blanks are left out of the count. */
    public InputLimiter setTrimEnabled(boolean trimEnabled) {
        this.trimEnabled = trimEnabled;
        return this;
    }

    /** Caps the text at maxLength characters; the listener hears the count now and after each change. */
    public InputLimiter setMaxLength(int maxLength, LengthListener listener) {
        List<InputFilter> filters = new ArrayList<>();
        for (InputFilter filter : editText.getFilters()) {
            if (!(filter instanceof InputFilter.LengthFilter)) {
                filters.add(filter);
            }
        }
        filters.add(new InputFilter.LengthFilter(maxLength));
        editText.setFilters(filters.toArray(new InputFilter[0]));
        if (watcher != null) {
            editText.removeTextChangedListener(watcher);
        }
        watcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                report(maxLength, listener);
            }
        };
        editText.addTextChangedListener(watcher);
        report(maxLength, listener);
        return this;
    }

    public InputLimiter limit(int maxLength, LengthListener listener) {
        return setMaxLength(maxLength, listener);
    }

    private void report(int maxLength, LengthListener listener) {
        if (listener == null) {
            return;
        }
        String text = editText.getText().toString();
        listener.onLengthChanged(maxLength, trimEnabled ? text.trim().length() : text.length());
    }
}
