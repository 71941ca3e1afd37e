package base;

import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.widget.EditText;
import android.widget.Toast;

/**
 * Caps the length of a text box: typing past the limit is refused (with the message shown, when
 * one is set), and the listener hears the limit and the count after every change and at once.
 */
public class TextLimiter {

    /** Told the limit and the current count. */
    public interface CountListener {
        void onCountChanged(int limit, int count);
    }

    private final EditText editText;
    private String message;
    private int limit;
    private CountListener listener;

    private TextLimiter(EditText editText) {
        this.editText = editText;
    }

    public static TextLimiter attach(EditText editText) {
        return new TextLimiter(editText);
    }

    /** Shown when the user types past the limit. */
    public TextLimiter setMessage(String message) {
        this.message = message;
        return this;
    }

    public TextLimiter setLimit(int limit, CountListener listener) {
        this.limit = limit;
        this.listener = listener;
        if (editText == null) {
            return this;
        }
        editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(limit) {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                CharSequence result = super.filter(source, start, end, dest, dstart, dend);
                if (result != null && !TextUtils.isEmpty(message)) {
                    Toast.makeText(editText.getContext(), message, Toast.LENGTH_SHORT).show();
                }
                return result;
            }
        }});
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                notifyCount();
            }
        });
        notifyCount();
        return this;
    }

    private void notifyCount() {
        if (listener != null) {
            listener.onCountChanged(limit, editText.getText() == null ? 0 : editText.getText().length());
        }
    }
}
