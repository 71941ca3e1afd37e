/*
 * Static helpers that write to android.util.Log, each choosing its own tag and level: debug under
 * the general tag, errors at error level, tracking events at info level under the point tag, and
 * the Ali, Live and Tim lines under their own tags. Messages go through String.valueOf or string
 * concatenation, so a null message is logged as the text null instead of throwing.
 */
package com.quanevan.service.utils;

import android.util.Log;

/**
 * 日志工具，输出到 android.util.Log。
 * Ali / Live / Tim 系列按各自的 tag 输出。
 */
public class LSLogUtils {
    private static final String TAG = "LSLog";
    private static final String TAG_ALI = "LSLog_Ali";
    private static final String TAG_LIVE = "LSLog_Live";
    private static final String TAG_TIM = "LSLog_Tim";
    private static final String TAG_POINT = "LSLog_Point";

    /**
     * 有参数且 msg 含 % 时按格式串处理；有参数但不含 % 时，msg 作为 tag，参数拼成内容。
     */
    public static void d(String msg, Object... args) {
        // With no arguments the message is logged unchanged even if it contains %, so a literal
        // percent sign needs no escaping.
        if (args == null || args.length == 0) {
            Log.d(TAG, String.valueOf(msg));
        } else if (msg != null && msg.contains("%")) {
            // Example: d("count %d", 3) logs "count 3".
            Log.d(TAG, format(msg, args));
        } else {
            // Here msg becomes the tag: d("Player", "start", 5) logs "start 5" under the tag
            // Player.
            Log.d(String.valueOf(msg), join(args));
        }
    }

    public static void d(Throwable e) {
        Log.d(TAG, String.valueOf(e), e);
    }

    public static void e(String msg) {
        Log.e(TAG, String.valueOf(msg));
    }

    public static void logError(Throwable e) {
        Log.e(TAG, String.valueOf(e), e);
    }

    /**
     * 逻辑错误，format 为格式串
     */
    public static void logicError(String tag, String format, Object... args) {
        // The tag is passed through unchanged and need not be one of this class's tags; a bad
        // format still logs, through format's fallback.
        Log.e(tag, format(format, args));
    }

    /**
     * 打点
     */
    public static void point(String event) {
        Log.i(TAG_POINT, String.valueOf(event));
    }

    public static void dAli(String msg) {
        Log.d(TAG_ALI, String.valueOf(msg));
    }

    public static void dAli(String title, String msg) {
        Log.d(TAG_ALI, title + " " + msg);
    }

    public static void dTagAli(String tag, CharSequence msg) {
        Log.d(TAG_ALI, tag + ": " + msg);
    }

    public static void dLive(String msg) {
        Log.d(TAG_LIVE, String.valueOf(msg));
    }

    public static void dLiveTag(String tag, String msg) {
        Log.d(TAG_LIVE, tag + ": " + msg);
    }

    public static void dTim(String msg) {
        Log.d(TAG_TIM, String.valueOf(msg));
    }

    private static String format(String format, Object... args) {
        try {
            // String.format throws an IllegalFormatException, which is a RuntimeException, on a
            // bad pattern or too few arguments; format("%d", "x") therefore ends up as "%d x".
            return String.format(format, args);
        } catch (RuntimeException e) {
            // 格式串与参数不符时原样输出
            return format + " " + join(args);
        }
    }

    /**
     * Joins the arguments with single spaces using String.valueOf, so a null element shows as
     * null; a single argument comes out alone with no space.
     */
    private static String join(Object... args) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < args.length; i++) {
            if (i > 0) {
                sb.append(' ');
            }
            sb.append(args[i]);
        }
        return sb.toString();
    }
}
