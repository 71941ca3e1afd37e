package app.tabs;

import android.view.View;

/**
 * Keeps the view whose padding a tab page sets (its content area).
 */
public class PaddingHolder {
    private final View view;

    public PaddingHolder(View view) {
        this.view = view;
    }

    public void setPadding(int left, int top, int right, int bottom) {
        if (view != null) {
            view.setPadding(left, top, right, bottom);
        }
    }
}
