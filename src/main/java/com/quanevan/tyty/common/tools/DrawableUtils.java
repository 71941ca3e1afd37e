package com.quanevan.tyty.common.tools;

import android.graphics.drawable.GradientDrawable;

import com.quanevan.common.app.AppGlobals;

import resources.ResourceUtil;

/**
 * Builds rounded rectangle backgrounds in code. Radii are in dp.
 */
public class DrawableUtils {
    private static float dp(float value) {
        return value * AppGlobals.app.context.getResources().getDisplayMetrics().density;
    }

    /** Filled with the colour resource colorRes. */
    public static GradientDrawable roundRect(int radius, int colorRes) {
        return roundedRect(radius, ResourceUtil.getColor(colorRes));
    }

    /** Filled with the colour value color. */
    public static GradientDrawable roundedRect(int radius, int color) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.RECTANGLE);
        drawable.setCornerRadius(dp(radius));
        drawable.setColor(color);
        return drawable;
    }

    /** Filled with fillColor and outlined strokeWidth dp wide in strokeColor (colour values). */
    public static GradientDrawable strokeRoundRect(int radius, int strokeColor, int fillColor, float strokeWidth) {
        GradientDrawable drawable = roundedRect(radius, fillColor);
        drawable.setStroke(Math.round(dp(strokeWidth)), strokeColor);
        return drawable;
    }

    /** Each corner its own radius: top-left, top-right, bottom-right, bottom-left. */
    public static GradientDrawable roundedRectWithRadii(int topLeft, int topRight, int bottomRight, int bottomLeft, int color) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.RECTANGLE);
        drawable.setCornerRadii(new float[]{
                dp(topLeft), dp(topLeft), dp(topRight), dp(topRight),
                dp(bottomRight), dp(bottomRight), dp(bottomLeft), dp(bottomLeft)});
        drawable.setColor(color);
        return drawable;
    }
}
