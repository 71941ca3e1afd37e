/*
 * Shows an AlertDialog around a single-line EditText prefilled with text and hint, and hands the
 * trimmed entry to OnInputListener when OK is tapped. The constructor only stores values. Each
 * show() builds a fresh EditText and dialog, and autoDismiss is read at tap time, not at show
 * time.
 */
package com.quanevan.tyty.common.customView;

import android.app.Activity;
import android.app.AlertDialog;
import android.text.InputType;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.FrameLayout;

/**
 * A dialog that asks for one line of text (a search word, a name). With auto dismiss off, an empty
 * input keeps it open.
 */
public class SongLibraryManager {
    private final Activity activity;
    private final String title;
    private final String text;
    private final String hint;
    private final OnInputListener listener;
    private boolean autoDismiss = true;

    public interface OnInputListener {
        void onInput(String input);
    }

    public SongLibraryManager(Activity activity, String title, String text, String hint, OnInputListener listener) {
        this.activity = activity;
        this.title = title;
        this.text = text;
        this.hint = hint;
        this.listener = listener;
    }

    public void setAutoDismiss(boolean autoDismiss) {
        this.autoDismiss = autoDismiss;
    }

    public void show() {
        EditText input = new EditText(activity);
        input.setSingleLine(true);
        input.setInputType(InputType.TYPE_CLASS_TEXT);
        input.setText(text);
        input.setHint(hint);
        if (text != null) {
            // The cursor goes after the prefilled text. This is skipped for null text, which has
            // no length.
            input.setSelection(text.length());
        }
        FrameLayout box = new FrameLayout(activity);
        // This is 20 dp in pixels. At density 2.0 that is 40, giving 40 px at the sides and 20 px
        // on top.
        int pad = (int) (20 * activity.getResources().getDisplayMetrics().density);
        box.setPadding(pad, pad / 2, pad, 0);
        box.addView(input);

        AlertDialog dialog = new AlertDialog.Builder(activity)
                .setTitle(title)
                .setView(box)
                .setPositiveButton(android.R.string.ok, null)
                .setNegativeButton(android.R.string.cancel, null)
                .create();
        // OK gets its real handler here, after show, because the button exists only then and the
        // builder's handler would close the dialog on every tap. The listener gets the trimmed
        // value even when it is empty. The dialog closes only if autoDismiss is on or the value is
        // non-empty.
        dialog.setOnShowListener(d -> dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(v -> {
            String value = input.getText().toString().trim();
            if (listener != null) {
                listener.onInput(value);
            }
            if (autoDismiss || !TextUtils.isEmpty(value)) {
                dialog.dismiss();
            }
        }));
        dialog.show();
    }
}
