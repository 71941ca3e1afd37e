/*
 * Every public name here ends in makeText, which wraps Toast.makeText: a null message becomes
 * empty text, and any duration other than LENGTH_LONG becomes LENGTH_SHORT. make and makeToast
 * return the toast unshown. The show* names build the toast and show it at once. Overloads that
 * take a string id read the text with context.getString, then go through show(Context, String).
 */
package app.common;

import android.content.Context;
import android.widget.Toast;

/**
 * Shows short messages to the user.
 * 各种 show* 名字都落到 makeText 上：文字或字符串资源，短或长时间。
 */
public class ToastUtils {

    /** The toast, not yet shown. duration is Toast.LENGTH_SHORT (0) or LENGTH_LONG (1). */
    public static Toast makeText(Context context, CharSequence msg, int duration) {
        // For example, duration 1 gives a long toast, while 0, 5 or 3000 each give a short one.
        return Toast.makeText(context, msg == null ? "" : msg, duration == Toast.LENGTH_LONG ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT);
    }

    /**
     * The caller must call show() on the result.
     */
    public static Toast make(Context context, CharSequence msg, int duration) {
        return makeText(context, msg, duration);
    }

    public static Toast makeToast(Context context, CharSequence msg, int duration) {
        return makeText(context, msg, duration);
    }

    public static void show(Context context, String msg) {
        makeText(context, msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * The duration is checked in makeText, so a millisecond count such as 2000 shows a short
     * toast.
     */
    public static void show(Context context, String msg, int duration) {
        makeText(context, msg, duration).show();
    }

    public static void show(Context context, int stringId) {
        // The text is read before any toast is made, so context must not be null. An unknown id
        // throws Resources.NotFoundException from getString.
        show(context, context.getString(stringId));
    }

    public static void showLong(Context context, String msg) {
        makeText(context, msg, Toast.LENGTH_LONG).show();
    }

    public static void showShort(Context context, String msg) {
        show(context, msg);
    }

    public static void showShort(Context context, int stringId) {
        show(context, stringId);
    }

    public static void showRes(Context context, int stringId) {
        show(context, stringId);
    }

    public static void showText(Context context, String msg) {
        show(context, msg);
    }

    public static void showTextRes(Context context, int stringId) {
        show(context, stringId);
    }

    public static void showString(Context context, String msg) {
        show(context, msg);
    }

    public static void showToast(Context context, String msg) {
        show(context, msg);
    }

    public static void showToast(Context context, int stringId) {
        show(context, stringId);
    }

    public static void showToast(Context context, String msg, int duration) {
        show(context, msg, duration);
    }

    public static void showToastRes(Context context, int stringId) {
        show(context, stringId);
    }

    public static void showToastText(Context context, String msg) {
        show(context, msg);
    }

    public static void showTimed(Context context, String msg, int duration) {
        show(context, msg, duration);
    }

    public static void showTip(Context context, String msg) {
        show(context, msg);
    }

    public static void showInfo(Context context, int stringId) {
        show(context, stringId);
    }

    /**
     * A plain short toast; success, info, warning and error messages all look the same.
     */
    public static void showSuccess(Context context, int stringId) {
        show(context, stringId);
    }

    public static void showWarning(Context context, String msg) {
        show(context, msg);
    }

    public static void showError(Context context, String msg) {
        show(context, msg);
    }
}
