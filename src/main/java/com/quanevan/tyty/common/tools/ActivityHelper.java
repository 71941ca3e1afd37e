package com.quanevan.tyty.common.tools;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

/**
 * Helpers for the windows of an activity.
 */
public class ActivityHelper {
    private final Activity activity;

    public ActivityHelper(Activity activity) {
        this.activity = activity;
    }

    /**
     * A layout listener (for the decor view of content's window) that moves content up while the
     * soft keyboard covers the view to keep shown: anchor, or the focused view inside content when
     * anchor is null, plus extraOffset pixels below it. When the keyboard goes, content goes back.
     */
    public ViewTreeObserver.OnGlobalLayoutListener createLayoutListener(View content, int extraOffset, View anchor) {
        return () -> {
            View root = content.getRootView();
            Rect visible = new Rect();
            root.getWindowVisibleDisplayFrame(visible);
            int screenHeight = activity.getWindow().getDecorView().getHeight();
            boolean keyboardShown = screenHeight - visible.bottom > screenHeight / 4;
            View target = anchor != null ? anchor : content.findFocus();
            if (!keyboardShown || target == null) {
                content.setTranslationY(0);
                return;
            }
            int[] location = new int[2];
            target.getLocationOnScreen(location);
            int bottom = location[1] + target.getHeight() - (int) content.getTranslationY() + extraOffset;
            int overlap = bottom - visible.bottom;
            content.setTranslationY(overlap > 0 ? -overlap : 0);
        };
    }
}
