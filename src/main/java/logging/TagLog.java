package logging;

/**
 * A log line under a tag of its own.
 */
public class TagLog {
    public static void log(String tag, String message) {
        LogHelper.log(tag, message);
    }
}
