package com.quanevan.tyty.common.tools;

import android.graphics.drawable.Drawable;

/**
 * Shape backgrounds by colour resource.
 */
public class ShapeUtils {
    /** A rounded rectangle of radius dp filled with the colour resource colorRes. */
    public static Drawable createRoundRect(int radius, int colorRes) {
        return DrawableUtils.roundRect(radius, colorRes);
    }
}
