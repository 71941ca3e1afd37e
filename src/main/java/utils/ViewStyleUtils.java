package utils;

import android.graphics.drawable.GradientDrawable;
import android.view.View;

/**
 * Gives views rounded backgrounds. Radii are in pixels.
 */
public class ViewStyleUtils {
    /** Filled with color, each corner its own radius. */
    public static void setRoundBackground(View view, int color, int topLeft, int topRight, int bottomRight, int bottomLeft) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(color);
        drawable.setCornerRadii(new float[]{topLeft, topLeft, topRight, topRight,
                bottomRight, bottomRight, bottomLeft, bottomLeft});
        view.setBackground(drawable);
    }

    /** A top-to-bottom gradient from startColor to endColor, all corners rounded by radius. */
    public static void setGradientRoundBackground(View view, int startColor, int endColor, int radius) {
        GradientDrawable drawable = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,
                new int[]{startColor, endColor});
        drawable.setCornerRadius(radius);
        view.setBackground(drawable);
    }
}
