/*
 * Immutable picker entry that holds a minute count and its ready-made label. The static helpers
 * clamp minutes into 0..1439 and format them for display or for submission.
 */
package com.quanevan.tyty.inst.ui.course.dialog;

/**
 * 排课时间选择器的一项：一天里的开始时刻，或一段时长（都以分钟计）。getLabel() 是它在选择器里的文字。
 * 课不跨天：超过 23:59 的时刻算作 23:59。
 */
public class PickScheduleCourseTime {
    /**
     * 1439, the last minute of a day.
     */
    private static final int LAST_MINUTE = 24 * 60 - 1;

    private final int minutes;
    private final String label;

    private PickScheduleCourseTime(int minutes, String label) {
        this.minutes = minutes;
        this.label = label;
    }

    /** 一天里第 minutes 分钟开始，如 510 是 08:30。 */
    public static PickScheduleCourseTime ofStartMinutes(int minutes) {
        // Only the label is clamped; minutes keeps the raw value, so 1500 shows "23:59" while
        // getMinutes() returns 1500.
        return new PickScheduleCourseTime(minutes, formatDisplayTime(minutes));
    }

    /** 长 minutes 分钟。 */
    public static PickScheduleCourseTime ofDuration(int minutes) {
        // Durations are not clamped.
        return new PickScheduleCourseTime(minutes, minutes + "分钟");
    }

    public Integer getMinutes() {
        return minutes;
    }

    public String getLabel() {
        return label;
    }

    /** 限在当天之内的分钟数。 */
    public static int toMinuteValue(int minutes) {
        // Example: -5 gives 0, and 1500 gives 1439.
        return Math.max(0, Math.min(minutes, LAST_MINUTE));
    }

    /** 提交用的时刻，HH:mm:ss。 */
    public static String formatTime(int minutes) {
        int m = toMinuteValue(minutes);
        // Example: 510 gives "08:30:00".
        return String.format("%02d:%02d:00", m / 60, m % 60);
    }

    /** 显示用的时刻，HH:mm。 */
    public static String formatDisplayTime(int minutes) {
        int m = toMinuteValue(minutes);
        return String.format("%02d:%02d", m / 60, m % 60);
    }

    @Override
    public String toString() {
        // Returns the label, so anything that shows entries through toString shows the label.
        return label;
    }
}
