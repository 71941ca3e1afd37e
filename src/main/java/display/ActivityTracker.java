package display;

import android.app.Dialog;
import android.content.Context;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.quanevan.tyty.common.R;

import density.DensityUtils;

/**
 * Sizes for the homework screens, and a log record of the dialogs opened.
 */
public class ActivityTracker {
    private static final String TAG = "ActivityTracker";

    public static int getDimensionPixelSize(Context context, int dimenRes) {
        return context.getResources().getDimensionPixelSize(dimenRes);
    }

    public static int getDimensionPx(Context context, int dimenRes) {
        return getDimensionPixelSize(context, dimenRes);
    }

    public static int getDimenPx(Context context, int dimenRes) {
        return getDimensionPixelSize(context, dimenRes);
    }

    /** A font size resource in pixels. */
    public static int getFontSize(Context context, int dimenRes) {
        return getDimensionPixelSize(context, dimenRes);
    }

    /** A size given for the design screen, in this screen's pixels. */
    public static int scale(int size) {
        return DensityUtils.scaleWidth(size);
    }

    /** The look of an empty list's message: normal size, grey, centred. */
    public static void applyTextStyle(Context context, TextView textView) {
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.text_content_normal_font));
        textView.setTextColor(ContextCompat.getColor(context, R.color.ls_color_gray));
        textView.setGravity(Gravity.CENTER);
    }

    public static void attach(Dialog dialog) {
        Log.d(TAG, "dialog " + dialog.getClass().getSimpleName());
    }
}
