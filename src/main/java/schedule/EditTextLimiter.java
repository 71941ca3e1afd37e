package schedule;

import android.widget.EditText;

import base.TextLimiter;

/**
 * Caps the length of a text box and reports its count (see TextLimiter).
 */
public class EditTextLimiter {

    /** Told the limit and the count after each change. */
    public interface OnCountChangeListener {
        void onCountChanged(int max, int after);
    }

    private final EditText editText;

    private EditTextLimiter(EditText editText) {
        this.editText = editText;
    }

    public static EditTextLimiter with(EditText editText) {
        return new EditTextLimiter(editText);
    }

    public EditTextLimiter limit(int max, OnCountChangeListener listener) {
        TextLimiter.attach(editText).setLimit(max, listener == null ? null : listener::onCountChanged);
        return this;
    }
}
