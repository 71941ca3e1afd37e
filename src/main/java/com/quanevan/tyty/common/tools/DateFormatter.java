package com.quanevan.tyty.common.tools;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Shows a server time (any of the server patterns, see DateUtils) in another pattern. With utc
 * the server time is read as UTC and shown in the local zone; otherwise it is taken as local.
 */
public class DateFormatter {
    private final boolean utc;

    public DateFormatter(boolean utc) {
        this.utc = utc;
    }

    /**
     * The time in pattern. An unreadable time gives the text itself when keepText, else "".
     */
    public String format(String pattern, String serverTime, boolean keepText) {
        Date date = utc ? readUtc(serverTime) : DateUtils.readAny(serverTime);
        if (date == null) {
            return keepText && serverTime != null ? serverTime : "";
        }
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(date);
    }

    private static Date readUtc(String text) {
        Date local = DateUtils.readAny(text);
        if (local == null) {
            return null;
        }
        // 按本地时区读出来的，换成按 UTC 读的同一时刻
        return new Date(local.getTime() + TimeZone.getDefault().getOffset(local.getTime()));
    }
}
