package uitools;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;

import com.quanevan.common.app.AppGlobals;

/**
 * Outlined tag backgrounds from colour strings such as "#229D1A".
 */
public class ShapeHelper {
    /**
     * A rounded rectangle: strokeWidth and radius in dp, strokeDash the dash length in dp (0 or
     * less for a solid line), filled with fillColor and outlined in strokeColor.
     */
    public static GradientDrawable create(int strokeWidth, int radius, int strokeDash, String strokeColor, String fillColor) {
        float density = AppGlobals.app.context.getResources().getDisplayMetrics().density;
        GradientDrawable drawable = new GradientDrawable();
        drawable.setCornerRadius(radius * density);
        drawable.setColor(Color.parseColor(fillColor));
        if (strokeDash > 0) {
            drawable.setStroke(Math.round(strokeWidth * density), Color.parseColor(strokeColor), strokeDash * density, strokeDash * density);
        } else {
            drawable.setStroke(Math.round(strokeWidth * density), Color.parseColor(strokeColor));
        }
        return drawable;
    }
}
