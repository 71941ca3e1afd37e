package com.quanevan.tyty.common.tools;

import android.text.TextUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

/**
 * Dates and times of the server texts ("yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd", ...): formatters
 * bound to a pattern (dayFormat, dateTimeFormat, ...), a general helper that reads any of the
 * server patterns, day arithmetic (dayCalculator), checks against now, and range texts for
 * lessons.
 */
public class DateUtils {
    public static final String DATE_FORMAT = "yyyy-MM-dd";
    public static final String DATE_TIME_FORMAT = "yyyy-MM-dd HH:mm:ss";

    /** Server day, "yyyy-MM-dd". */
    public static final LenientFormatter dayFormat = new LenientFormatter(DATE_FORMAT);
    public static final LenientFormatter day = dayFormat;
    /** Server time, "yyyy-MM-dd HH:mm:ss"; parse throws on an unreadable text. */
    public static final Formatter dateTimeFormat = new Formatter(DATE_TIME_FORMAT);
    public static final Formatter parser = dateTimeFormat;
    /** Server time, "yyyy-MM-dd HH:mm:ss"; parse gives null on an unreadable text. */
    public static final LenientFormatter time = new LenientFormatter(DATE_TIME_FORMAT);
    /** Server time with milliseconds, "yyyy-MM-dd HH:mm:ss.SSS"; parse throws on an unreadable text. */
    public static final Formatter millisFormat = new Formatter("yyyy-MM-dd HH:mm:ss.SSS");
    /** Shown to the user: "MM-dd HH:mm". */
    public static final LenientFormatter displayFormat = new LenientFormatter("MM-dd HH:mm");
    public static final LenientFormatter readable = displayFormat;

    /** Reads any server pattern; formats in a pattern given per call. */
    public static final DateHelper helper = new DateHelper();
    public static final DateHelper formatter = helper;
    public static final DateHelper instance = helper;
    public static final DateHelper shared = helper;

    public static final DayCalculator dayCalculator = new DayCalculator();
    public static final Checker timeCheck = new Checker();

    private static final String[] SERVER_PATTERNS = {"yyyy-MM-dd HH:mm:ss.SSS", DATE_TIME_FORMAT, "yyyy-MM-dd HH:mm", DATE_FORMAT};

    private static SimpleDateFormat format(String pattern) {
        SimpleDateFormat f = new SimpleDateFormat(pattern, Locale.getDefault());
        f.setLenient(false);
        return f;
    }

    /** The text in any server pattern, or null. */
    static Date readAny(String text) {
        if (TextUtils.isEmpty(text)) {
            return null;
        }
        for (String p : SERVER_PATTERNS) {
            if (p.length() == text.trim().length()) {
                try {
                    return format(p).parse(text.trim());
                } catch (ParseException ignored) {
                    // next pattern
                }
            }
        }
        return null;
    }

    static Date readStrict(String text) throws ParseException {
        Date date = readAny(text);
        if (date == null) {
            throw new ParseException("not a server time: " + text, 0);
        }
        return date;
    }

    private static Calendar calendarOf(Date date) {
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        return c;
    }

    private static Calendar startOfDay(Calendar c) {
        Calendar day = (Calendar) c.clone();
        day.set(Calendar.HOUR_OF_DAY, 0);
        day.set(Calendar.MINUTE, 0);
        day.set(Calendar.SECOND, 0);
        day.set(Calendar.MILLISECOND, 0);
        return day;
    }

    /** Whole days from a's day to b's day (negative when b is earlier). */
    private static int daysBetween(Calendar a, Calendar b) {
        long diff = startOfDay(b).getTimeInMillis() - startOfDay(a).getTimeInMillis();
        return (int) Math.round(diff / (double) TimeUnit.DAYS.toMillis(1));
    }

    // ---- formatters bound to a pattern ----

    /** Reads and writes dates in one pattern; day comparisons go by the calendar day. */
    public static class Formatter {
        private final String pattern;

        Formatter(String pattern) {
            this.pattern = pattern;
        }

        /** The text (in this pattern or any server pattern) as a calendar. */
        public Calendar parse(String text) throws ParseException {
            Date date = parseDate(text);
            if (date == null) {
                throw new ParseException("not a date in " + pattern + ": " + text, 0);
            }
            return calendarOf(date);
        }

        public Date parseDate(String text) {
            if (TextUtils.isEmpty(text)) {
                return null;
            }
            try {
                return DateUtils.format(pattern).parse(text);
            } catch (ParseException e) {
                return readAny(text);
            }
        }

        public String format(Calendar calendar) {
            return calendar == null ? "" : format(calendar.getTime());
        }

        public String format(Date date) {
            return date == null ? "" : DateUtils.format(pattern).format(date);
        }

        /** A server date text written in this pattern; "" when unreadable. */
        public String format(String text) {
            return format(readAny(text));
        }

        public String now() {
            return format(new Date());
        }

        public String today() {
            return now();
        }

        /** Whether a is later than b (false when either is unreadable). */
        public boolean isAfter(String a, String b) {
            Date da = parseDate(a);
            Date db = parseDate(b);
            return da != null && db != null && da.after(db);
        }

        public boolean isBeforeOrEqual(String a, String b) {
            Date da = parseDate(a);
            Date db = parseDate(b);
            return da != null && db != null && !da.after(db);
        }

        public boolean notAfter(String a, String b) {
            return isBeforeOrEqual(a, b);
        }

        public boolean isSameDay(String a, String b) {
            Date da = parseDate(a);
            Date db = parseDate(b);
            return da != null && db != null && DateUtils.daysBetween(calendarOf(da), calendarOf(db)) == 0;
        }

        /** Days from a to b; 0 when either is unreadable. */
        public int daysBetween(String a, String b) {
            Date da = parseDate(a);
            Date db = parseDate(b);
            return da == null || db == null ? 0 : DateUtils.daysBetween(calendarOf(da), calendarOf(db));
        }
    }

    /** A formatter whose parse gives null for an unreadable text instead of throwing. */
    public static class LenientFormatter extends Formatter {
        LenientFormatter(String pattern) {
            super(pattern);
        }

        @Override
        public Calendar parse(String text) {
            Date date = parseDate(text);
            return date == null ? null : calendarOf(date);
        }
    }

    /** Reads texts in any server pattern and writes a pattern given per call. */
    public static class DateHelper {
        /** The text as a date; null when unreadable. */
        public Date parse(String text) {
            return readAny(text);
        }

        public String format(Date date, String pattern) {
            return date == null ? "" : DateUtils.format(pattern).format(date);
        }

        /** Now as a server time. */
        public String now() {
            return dateTimeFormat.now();
        }

        /** Today as a server day. */
        public String getCurrentDate() {
            return dayFormat.now();
        }

        /** Whether a is earlier than b; an unreadable a counts as earlier, an unreadable b not. */
        public boolean isBefore(String a, String b) {
            Date da = readAny(a);
            Date db = readAny(b);
            if (db == null) {
                return false;
            }
            return da == null || da.before(db);
        }

        /** Days from today until the day (negative once passed). */
        public int daysUntil(String text) {
            return dayCalculator.daysFromToday(text);
        }

        /** Days from the day to today: 0 on the day, 1 the day after. */
        public int getDayOffset(String text) {
            return -dayCalculator.daysFromToday(text);
        }
    }

    /** Counts calendar days. */
    public static class DayCalculator {
        public Calendar startOfDay(Calendar c) {
            return DateUtils.startOfDay(c);
        }

        public int daysBetween(Calendar a, Calendar b) {
            return DateUtils.daysBetween(a, b);
        }

        /** Days from today to the text's day; 0 when unreadable. */
        public int daysFromToday(String text) {
            Date date = readAny(text);
            return date == null ? 0 : DateUtils.daysBetween(Calendar.getInstance(), calendarOf(date));
        }

        /** Whether the day is today or earlier. */
        public boolean isBeforeEqualToday(String text) {
            Date date = readAny(text);
            return date != null && daysFromToday(text) <= 0;
        }
    }

    /** Checks a time against now. */
    public static class Checker {
        /** Whether the time has come; throws when the text cannot be read. */
        public static boolean isPast(String text) throws ParseException {
            return !readStrict(text).after(new Date());
        }

        public boolean isPassed(String text) throws ParseException {
            return isPast(text);
        }
    }

    /** Checks a server time against the current year and day. */
    public static class Companion {
        /** pattern: the text's pattern, or null for the server patterns. */
        public static boolean isInCurrentYear(String text, String pattern) {
            Date date = read(text, pattern);
            return date != null && calendarOf(date).get(Calendar.YEAR) == Calendar.getInstance().get(Calendar.YEAR);
        }

        /** emptyIsThisYear: what an empty or unreadable text counts as. */
        public static boolean isThisYear(String text, String pattern, boolean emptyIsThisYear) {
            Date date = read(text, pattern);
            if (date == null) {
                return emptyIsThisYear;
            }
            return calendarOf(date).get(Calendar.YEAR) == Calendar.getInstance().get(Calendar.YEAR);
        }

        /** Whether the time is today; throws when the text cannot be read. */
        public static boolean isToday(String text) throws ParseException {
            return DateUtils.daysBetween(Calendar.getInstance(), calendarOf(readStrict(text))) == 0;
        }

        /** A creation date is usable when it is not in the future; throws when it cannot be read. */
        public static boolean checkCreatedDate(String text) throws ParseException {
            return !readStrict(text).after(new Date());
        }

        private static Date read(String text, String pattern) {
            if (pattern == null) {
                return readAny(text);
            }
            try {
                return TextUtils.isEmpty(text) ? null : format(pattern).parse(text);
            } catch (ParseException e) {
                return null;
            }
        }
    }

    // ---- plain functions ----

    /** The date text in the pattern, as a date; null when unreadable. */
    public static Date parse(String text, String pattern) {
        try {
            return TextUtils.isEmpty(text) ? null : format(pattern).parse(text);
        } catch (ParseException e) {
            return readAny(text);
        }
    }

    /** The day of the week, Monday 1 to Sunday 7. */
    public static int getWeekDay(Date date) {
        if (date == null) {
            return 0;
        }
        int dow = calendarOf(date).get(Calendar.DAY_OF_WEEK);
        return dow == Calendar.SUNDAY ? 7 : dow - 1;
    }

    /** The hour of now; in24Hours false gives 1 to 12. */
    public static int getHour(boolean in24Hours) {
        Calendar now = Calendar.getInstance();
        if (in24Hours) {
            return now.get(Calendar.HOUR_OF_DAY);
        }
        int h = now.get(Calendar.HOUR);
        return h == 0 ? 12 : h;
    }

    /** The minute of now; roundUp moves a minute with seconds to the next one (at most 59). */
    public static int getMinute(boolean roundUp) {
        Calendar now = Calendar.getInstance();
        int minute = now.get(Calendar.MINUTE);
        if (roundUp && (now.get(Calendar.SECOND) > 0 || now.get(Calendar.MILLISECOND) > 0)) {
            minute = Math.min(59, minute + 1);
        }
        return minute;
    }

    /** {year, month (1-12), day} of today moved by offsetDays. */
    public static int[] getDateParts(int offsetDays) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, offsetDays);
        return new int[]{c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1, c.get(Calendar.DAY_OF_MONTH)};
    }

    /** Now as "yyyy-MM-dd HH:mm", as shown in messages. */
    public static String getNowText() {
        return format("yyyy-MM-dd HH:mm").format(new Date());
    }

    /** Milliseconds from now until the time (0 once it has come or when unreadable). */
    public static long millisUntil(String text, long nowMillis) {
        Date date = readAny(text);
        return date == null ? 0 : Math.max(0, date.getTime() - nowMillis);
    }

    public static long delayMillis(String text, long nowMillis) {
        return millisUntil(text, nowMillis);
    }

    /**
     * A lesson's time range, like "2021-03-05 周五 10:00-11:00" or across days "03-05 10:00-03-06
     * 11:00". showYear: keep the year; showTime: add the hours.
     */
    public static String formatTimeRange(String start, String end, boolean showYear, boolean showTime) {
        return formatTimeRange(start, end, showYear, showTime, false, Companion.isInCurrentYear(start, null), false);
    }

    /**
     * showWeek: add the weekday. sameYear: the range is in this year (the year is then left out
     * unless showYear). showSeconds: keep the seconds.
     */
    public static String formatTimeRange(String start, String end, boolean showYear, boolean showTime,
                                         boolean showWeek, boolean sameYear, boolean showSeconds) {
        Date s = readAny(start);
        Date e = readAny(end);
        if (s == null) {
            return "";
        }
        String dayPattern = showYear || !sameYear ? "yyyy-MM-dd" : "MM-dd";
        String timePattern = showSeconds ? "HH:mm:ss" : "HH:mm";
        StringBuilder text = new StringBuilder(format(dayPattern).format(s));
        if (showWeek) {
            text.append(' ').append(WEEK_NAMES[getWeekDay(s) - 1]);
        }
        if (showTime) {
            text.append(' ').append(format(timePattern).format(s));
        }
        if (e != null) {
            boolean sameDay = daysBetween(calendarOf(s), calendarOf(e)) == 0;
            if (!sameDay || showTime) {
                text.append('-');
            }
            if (!sameDay) {
                text.append(format(dayPattern).format(e));
                if (showTime) {
                    text.append(' ');
                }
            }
            if (showTime) {
                text.append(format(timePattern).format(e));
            }
        }
        return text.toString();
    }

    /** The days of a range, like "2021-03-05 至 2021-03-08" (one day alone when the same). */
    public static String formatDateRange(String start, String end, boolean showYear, boolean showWeek) {
        Date s = readAny(start);
        Date e = readAny(end);
        if (s == null) {
            return "";
        }
        String dayPattern = showYear ? "yyyy-MM-dd" : "MM-dd";
        String first = format(dayPattern).format(s) + (showWeek ? " " + WEEK_NAMES[getWeekDay(s) - 1] : "");
        if (e == null || daysBetween(calendarOf(s), calendarOf(e)) == 0) {
            return first;
        }
        return first + " 至 " + format(dayPattern).format(e) + (showWeek ? " " + WEEK_NAMES[getWeekDay(e) - 1] : "");
    }

    private static final String[] WEEK_NAMES = {"周一", "周二", "周三", "周四", "周五", "周六", "周日"};
}
