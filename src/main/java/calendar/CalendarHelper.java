package calendar;

import com.quanevan.tyty.inst.ui.homework.model.TaskSettingEntry;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.TreeSet;

/**
 * The day calendar of a serial task being edited: how many days it has, the task entries of each
 * day (0-based), and which days got their tasks by syncing.
 */
public class CalendarHelper {
    private int duration;
    private final Map<Integer, List<TaskSettingEntry>> dayEntries = new TreeMap<>();
    private final TreeSet<Integer> syncedDays = new TreeSet<>();

    /** A new calendar of duration days: everything known about the days is forgotten. */
    public void resetDuration(int duration) {
        this.duration = Math.max(duration, 0);
        dayEntries.clear();
        syncedDays.clear();
    }

    /** The day count changed; days past the new end are dropped. */
    public void updateDuration(int duration) {
        this.duration = Math.max(duration, 0);
        dropDaysPastEnd();
    }

    /** Brings the days' state in line with duration days (nothing is kept past the end). */
    public void updateDayStatus(int duration) {
        updateDuration(duration);
    }

    /** The entries shown for one day (a copy is kept). */
    public void setDayEntries(int dayIndex, List<TaskSettingEntry> entries) {
        if (entries == null || entries.isEmpty()) {
            dayEntries.remove(dayIndex);
        } else {
            dayEntries.put(dayIndex, new ArrayList<>(entries));
        }
    }

    /** days count from 1 (as the server sends them) and are kept 0-based. */
    public void markSyncedDays(int startDay, List<Integer> days) {
        if (days == null) {
            return;
        }
        for (Integer day : days) {
            if (day != null && day >= 1) {
                syncedDays.add(day - 1);
            }
        }
        dropDaysPastEnd();
    }

    private void dropDaysPastEnd() {
        if (duration <= 0) {
            return;
        }
        dayEntries.keySet().removeIf(day -> day >= duration);
        syncedDays.removeIf(day -> day >= duration);
    }
}
