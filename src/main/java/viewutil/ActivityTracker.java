package viewutil;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.view.View;

/**
 * Borders and unit conversion for dialog views.
 */
public class ActivityTracker {
    public static int dip2px(Context context, float dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    /**
     * The view gets padding (horizontal, vertical) and a rounded outline strokeWidth wide in
     * color. All sizes in pixels.
     */
    public static void setStrokeBorder(Context context, View view, int paddingHorizontal, int paddingVertical, int strokeWidth, int radius, int color) {
        if (view == null) {
            return;
        }
        GradientDrawable border = new GradientDrawable();
        border.setCornerRadius(radius);
        border.setStroke(strokeWidth, color);
        view.setBackground(border);
        view.setPadding(paddingHorizontal, paddingVertical, paddingHorizontal, paddingVertical);
    }
}
