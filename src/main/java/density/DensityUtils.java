package density;

import android.util.DisplayMetrics;

import com.quanevan.common.app.AppGlobals;

/**
 * Screen size helpers: dp to pixels, and sizes given for the design screen (1080 x 1920)
 * scaled to this screen.
 */
public class DensityUtils {
    private static final float DESIGN_WIDTH = 1080f;
    private static final float DESIGN_HEIGHT = 1920f;

    private static DisplayMetrics metrics() {
        return AppGlobals.app.context.getResources().getDisplayMetrics();
    }

    public static int scaleWidth(int size) {
        return Math.round(size * Math.min(metrics().widthPixels, metrics().heightPixels) / DESIGN_WIDTH);
    }

    public static int scaleHeight(int size) {
        return Math.round(size * Math.max(metrics().widthPixels, metrics().heightPixels) / DESIGN_HEIGHT);
    }

    /** A design size (px of the design screen) on this screen. */
    public static int scale(int size) {
        return scaleWidth(size);
    }

    public static int scaleSize(int size) {
        return scaleWidth(size);
    }

    public static int scaleSpacing(int size) {
        return scaleWidth(size);
    }

    /** dp 转像素。 */
    public static int dpToPx(int dp) {
        return (int) (dp * metrics().density + 0.5f);
    }

    public static int dp(int dp) {
        return dpToPx(dp);
    }

    public static int dp2px(int dp) {
        return dpToPx(dp);
    }

    public static int toPx(int dp) {
        return dpToPx(dp);
    }
}
