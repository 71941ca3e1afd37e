package uikit;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Typeface;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.quanevan.tyty.common.R;

import density.DensityUtils;

/**
 * View measure and style helpers, and a log record of the dialogs opened.
 */
public class ActivityTracker {
    private static final String TAG = "ActivityTracker";

    public static int getDimensionPixel(Context context, int dimenRes) {
        return context.getResources().getDimensionPixelSize(dimenRes);
    }

    public static int getDimensionPixelSize(Context context, int dimenRes) {
        return getDimensionPixel(context, dimenRes);
    }

    /** A dimension resource in exact pixels. */
    public static float getDimension(Context context, int dimenRes) {
        return context.getResources().getDimension(dimenRes);
    }

    /** A font size resource in pixels. */
    public static int getFontSize(Context context, int dimenRes) {
        return getDimensionPixel(context, dimenRes);
    }

    public static int getColorCompat(Context context, int colorRes) {
        return ContextCompat.getColor(context, colorRes);
    }

    /** A size given for the design screen, in this screen's pixels. */
    public static int scaleSize(int size) {
        return DensityUtils.scaleWidth(size);
    }

    /** The typeface of the screens' titles. */
    public static Typeface getTypeface(Context context) {
        return Typeface.DEFAULT_BOLD;
    }

    /** The look of an empty list's message: normal size, grey, centred. */
    public static void applyNoDataStyle(Context context, TextView textView) {
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getDimension(context, R.dimen.text_content_normal_font));
        textView.setTextColor(getColorCompat(context, R.color.ls_color_gray));
        textView.setGravity(Gravity.CENTER);
    }

    /** A view given a fixed width wider than the screen is narrowed to the screen's width. */
    public static void scaleViews(Context context, View view) {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        int screenWidth = context.getResources().getDisplayMetrics().widthPixels;
        if (params != null && params.width > screenWidth) {
            params.width = screenWidth;
            view.setLayoutParams(params);
        }
    }

    public static void setupDialog(Dialog dialog) {
        Log.d(TAG, "dialog " + dialog.getClass().getSimpleName());
    }
}
