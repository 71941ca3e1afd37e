package time;

import android.text.TextUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Turns times into text and back: play lengths ("mm:ss"), dates in a given pattern, and a time
 * stamp for file names. Date texts from the server are "yyyy-MM-dd HH:mm:ss" or "yyyy-MM-dd".
 */
public class TimeFormatter {
    private static final String SERVER_TIME = "yyyy-MM-dd HH:mm:ss";
    private static final String SERVER_DAY = "yyyy-MM-dd";

    // ---- play lengths ----

    /** "mm:ss", or "h:mm:ss" from an hour on; negative times count as 0. */
    public static String formatTime(long millis) {
        long seconds = Math.max(0, millis) / 1000;
        long h = seconds / 3600;
        long m = seconds % 3600 / 60;
        long s = seconds % 60;
        if (h > 0) {
            return String.format(Locale.US, "%d:%02d:%02d", h, m, s);
        }
        return String.format(Locale.US, "%02d:%02d", m, s);
    }

    /** A play length as shown in the lists, like formatTime. */
    public static String formatDuration(long millis) {
        return formatTime(millis);
    }

    /** "mm:ss" or "h:mm:ss" back to milliseconds; plain digits are seconds; unreadable is 0. */
    public static int parseDuration(String duration) {
        if (TextUtils.isEmpty(duration)) {
            return 0;
        }
        try {
            long seconds = 0;
            for (String part : duration.trim().split(":")) {
                seconds = seconds * 60 + Long.parseLong(part.trim());
            }
            return (int) (seconds * 1000);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    // ---- dates ----

    private static SimpleDateFormat pattern(String pattern) {
        return new SimpleDateFormat(pattern, Locale.getDefault());
    }

    /** The time text in the pattern, in milliseconds; throws IllegalArgumentException when unreadable. */
    public static long parse(String pattern, String time) {
        try {
            return pattern(pattern).parse(time).getTime();
        } catch (ParseException | NullPointerException e) {
            throw new IllegalArgumentException("not a time in " + pattern + ": " + time, e);
        }
    }

    public static String format(String pattern, long millis) {
        return pattern(pattern).format(new Date(millis));
    }

    /** A time shown to the user in the pattern (for example "MM月dd日 HH:mm"). */
    public static String formatDisplay(String pattern, long millis) {
        return format(pattern, millis);
    }

    /** A time text read in fromPattern and written in toPattern; "" when unreadable. */
    public static String convert(String toPattern, String fromPattern, String time) {
        try {
            return format(toPattern, parse(fromPattern, time));
        } catch (IllegalArgumentException e) {
            return "";
        }
    }

    /** A server date text ("yyyy-MM-dd HH:mm:ss" or "yyyy-MM-dd") written in the pattern; "" when unreadable. */
    public static String format(String time, String pattern) {
        Date date = readServerTime(time);
        return date == null ? "" : pattern(pattern).format(date);
    }

    public static String formatTimeByFormat(String time, String pattern) {
        return format(time, pattern);
    }

    /** Whether the server date falls in the current year. */
    public static boolean isThisYear(String time) {
        Date date = readServerTime(time);
        if (date == null) {
            return false;
        }
        Calendar then = Calendar.getInstance();
        then.setTime(date);
        return then.get(Calendar.YEAR) == Calendar.getInstance().get(Calendar.YEAR);
    }

    /** "MM.dd-MM.dd" within this year, "yyyy.MM.dd-yyyy.MM.dd" otherwise. */
    public static String formatDateRange(String start, String end) {
        boolean thisYear = isThisYear(start) && isThisYear(end);
        String pattern = thisYear ? "MM.dd" : "yyyy.MM.dd";
        return format(start, pattern) + "-" + format(end, pattern);
    }

    /** The current time as digits, for file names: "yyyyMMddHHmmss". */
    public static String now() {
        return pattern("yyyyMMddHHmmss").format(new Date());
    }

    private static Date readServerTime(String time) {
        if (TextUtils.isEmpty(time)) {
            return null;
        }
        for (String p : new String[]{SERVER_TIME, SERVER_DAY}) {
            try {
                return pattern(p).parse(time);
            } catch (ParseException ignored) {
                // try the next pattern
            }
        }
        return null;
    }
}
