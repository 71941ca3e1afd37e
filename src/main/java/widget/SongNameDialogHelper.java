package widget;

import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.widget.EditText;

import java.util.ArrayList;
import java.util.List;

/**
 * Counts what is typed into an input: with setMaxLength the input takes at most that many
 * characters, and the listener hears the limit and the count now and after each change.
 */
public class SongNameDialogHelper {

    /** Hears the count of characters typed and the limit. */
    public interface CountListener {
        void onCountChanged(int limit, int count);
    }

    private final EditText input;

    private TextWatcher counter;

    private SongNameDialogHelper(EditText input) {
        this.input = input;
    }

    public static SongNameDialogHelper with(EditText input) {
        return new SongNameDialogHelper(input);
    }

    public static SongNameDialogHelper attachTextCounter(EditText input) {
        return with(input);
    }

    public SongNameDialogHelper setMaxLength(int limit, CountListener listener) {
        List<InputFilter> filters = new ArrayList<>();
        for (InputFilter filter : input.getFilters()) {
            if (!(filter instanceof InputFilter.LengthFilter)) {
                filters.add(filter);
            }
        }
        filters.add(new InputFilter.LengthFilter(limit));
        input.setFilters(filters.toArray(new InputFilter[0]));
        if (counter != null) {
            input.removeTextChangedListener(counter);
            counter = null;
        }
        if (listener != null) {
            counter = new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    listener.onCountChanged(limit, s.length());
                }
            };
            input.addTextChangedListener(counter);
            listener.onCountChanged(limit, input.length());
        }
        return this;
    }
}
