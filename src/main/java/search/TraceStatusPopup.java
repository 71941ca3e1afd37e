package search;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

/**
 * A search field put at the top of a list page: the search key of the keyboard searches for the
 * typed name, and clearing the field shows everything again.
 */
public class TraceStatusPopup {
    private EditText input;

    /** Puts the field at the top of root (a view group); hint is shown while it is empty. */
    public void attach(View root, String hint, TitlePresenter presenter) {
        if (!(root instanceof ViewGroup)) {
            return;
        }
        input = new EditText(root.getContext());
        input.setSingleLine(true);
        input.setHint(hint);
        input.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        input.setOnEditorActionListener((v, actionId, event) -> {
            boolean enter = event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER
                    && event.getAction() == KeyEvent.ACTION_DOWN;
            if (actionId != EditorInfo.IME_ACTION_SEARCH && !enter) {
                return false;
            }
            String keyword = v.getText().toString().trim();
            if (TextUtils.isEmpty(keyword)) {
                presenter.clearFilter();
            } else {
                presenter.setKeyword(keyword);
            }
            InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(android.content.Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
            }
            return true;
        });
        input.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.toString().trim().isEmpty()) {
                    presenter.clearFilter();
                }
            }
        });
        ((ViewGroup) root).addView(input, 0, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
    }
}
