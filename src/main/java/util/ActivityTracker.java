package util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.View;

import androidx.core.content.res.ResourcesCompat;

import com.quanevan.tyty.common.app.AppContext;

import density.DensityUtils;

/**
 * Sizes, scaled images and button states, and a log record of the screens and dialogs opened.
 */
public class ActivityTracker {
    private static final String TAG = "ActivityTracker";

    /** A font size resource in pixels. */
    public static int getFontSize(Context context, int dimenRes) {
        return context.getResources().getDimensionPixelSize(dimenRes);
    }

    /**
     * The drawable drawn at a size given for the design screen: widthLand x heightLand in
     * landscape, widthPort x heightPort in portrait.
     */
    public static Drawable getScaledDrawable(Resources resources, int drawableRes, int widthLand, int widthPort, int heightLand, int heightPort) {
        boolean portrait = AppContext.isPortrait();
        int width = Math.max(1, DensityUtils.scaleWidth(portrait ? widthPort : widthLand));
        int height = Math.max(1, DensityUtils.scaleWidth(portrait ? heightPort : heightLand));
        Drawable source = ResourcesCompat.getDrawable(resources, drawableRes, null);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        if (source != null) {
            source.setBounds(0, 0, width, height);
            source.draw(new Canvas(bitmap));
        }
        return new BitmapDrawable(resources, bitmap);
    }

    public static void track(Activity activity) {
        Log.d(TAG, "screen " + activity.getClass().getSimpleName());
    }

    public static void register(Dialog dialog) {
        Log.d(TAG, "dialog " + dialog.getClass().getSimpleName());
    }

    /** A disabled button is shown faded. */
    public static void setEnabled(View view, boolean enabled) {
        view.setEnabled(enabled);
        view.setAlpha(enabled ? 1f : 0.4f);
    }
}
