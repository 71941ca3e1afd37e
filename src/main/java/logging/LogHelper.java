package logging;

import android.util.Log;

/**
 * Writes lines to the app's log. log takes either a String.format pattern with its arguments, or
 * a tag and a message.
 */
public class LogHelper {
    private static final String TAG = "App";

    /** With a '%' in the first text it is a pattern for the rest; otherwise it is the tag. */
    public static void log(String first, Object... rest) {
        if (rest == null || rest.length == 0) {
            Log.d(TAG, String.valueOf(first));
        } else if (first != null && first.contains("%")) {
            Log.d(TAG, String.format(first, rest));
        } else {
            StringBuilder msg = new StringBuilder();
            for (Object part : rest) {
                msg.append(part);
            }
            Log.d(first == null ? TAG : first, msg.toString());
        }
    }

    public static void info(String tag, String message) {
        Log.i(tag, String.valueOf(message));
    }
}
