/*
 * Decides a task's status by a fixed priority: checked beats done, and done beats unfinished. Days
 * are compared as the first ten characters of the date strings; in the yyyy-MM-dd form these sort
 * correctly as plain text.
 */
package com.quanevan.tyty.inst.Utils;

import com.quanevan.service.media.model.SElement;
import com.quanevan.tyty.inst.R;

import resources.ResourceUtil;

/**
 * 一项作业任务在某天的状态：{显示的文字, 状态}。状态是 "check"（老师已批改）、"done"（按时完成）、
 * "past_done"（过了截止日才完成）或 "none"（未完成；过了截止日时文字为“已过期”）。
 */
public class TaskStatusHelper {
    public static final String CHECK = "check";
    public static final String DONE = "done";
    public static final String PAST_DONE = "past_done";
    public static final String NONE = "none";

    /**
     * date is "yyyy-MM-dd". With checkExpired, an unfinished task whose end day is before date
     * shows as expired.
     */
    public static String[] getStatus(SElement element, String date, boolean checkExpired) {
        String endDay = element.task != null ? day(element.task.endDateTime) : null;
        if (element.isCheck()) {
            return new String[]{ResourceUtil.getString(R.string.area_g2_task_checked), CHECK};
        }
        if (element.isDone()) {
            String doneDay = element.task != null ? day(element.task.dateDone) : null;
            // A done day after the end day, by string comparison, gives past_done; a missing day
            // on either side counts as on time.
            if (endDay != null && doneDay != null && doneDay.compareTo(endDay) > 0) {
                return new String[]{ResourceUtil.getString(R.string.description_ywc), PAST_DONE};
            }
            return new String[]{ResourceUtil.getString(R.string.description_ywc), DONE};
        }
        String today = day(date);
        // A task shows as expired only when the check is asked for and both days exist; a date
        // shorter than ten characters turns the check off. The status stays none and only the text
        // changes.
        if (checkExpired && endDay != null && today != null && today.compareTo(endDay) > 0) {
            return new String[]{ResourceUtil.getString(R.string.description_ygq), NONE};
        }
        return new String[]{ResourceUtil.getString(R.string.description_wwc), NONE};
    }

    /** The day part of "yyyy-MM-dd HH:mm:ss" or "yyyy-MM-dd"; null when there is none. */
    private static String day(String dateTime) {
        // Strings under ten characters give null, which every caller treats as having no day.
        if (dateTime == null || dateTime.length() < 10) {
            return null;
        }
        return dateTime.substring(0, 10);
    }
}
