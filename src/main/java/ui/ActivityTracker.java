package ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

/**
 * Keyboard handling of form screens.
 */
public class ActivityTracker {
    /**
     * A touch on one of the views hides the soft keyboard before the view handles it. Edit fields
     * among them are left alone, so that they still bring the keyboard up.
     */
    @SuppressLint("ClickableViewAccessibility")
    public static void register(Activity activity, View... views) {
        for (View view : views) {
            if (view == null || view instanceof EditText) {
                continue;
            }
            view.setOnTouchListener((v, event) -> {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    hideKeyboard(activity);
                }
                return false;
            });
        }
    }

    static void hideKeyboard(Activity activity) {
        View focus = activity.getCurrentFocus();
        InputMethodManager manager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (focus != null && manager != null) {
            manager.hideSoftInputFromWindow(focus.getWindowToken(), 0);
        }
    }
}
