package logging;

import android.util.Log;

/**
 * The app's log, on android.util.Log under one tag. Messages with arguments are String.format
 * patterns.
 */
public class AppLog {
    private static final String TAG = "App";

    private static String format(String msg, Object... args) {
        return args == null || args.length == 0 ? msg : String.format(msg, args);
    }

    public static void info(String msg, Object... args) {
        Log.i(TAG, format(msg, args));
    }

    public static void debug(String msg, Object... args) {
        Log.d(TAG, format(msg, args));
    }

    public static void error(String msg, Object... args) {
        Log.e(TAG, format(msg, args));
    }
}
