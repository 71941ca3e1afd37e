package view;

import com.quanevan.service.social.model.STaskSetting;

import java.util.List;

import books.SelectedBooks;
import calendar.CalendarHelper;

/**
 * The screen on which a teacher makes the tasks of a check-in day by day, as its presenter sees
 * it: the list of days (which have tasks), the tasks of the chosen day and their types.
 */
public interface CreateCardView {
    void showLoading();

    void hideLoading();

    /** Day dayIndex (0-based) has tasks or not. */
    void setDayHasTask(int dayIndex, boolean hasTask);

    /** The check-in has dayCount days. */
    void setDayCount(int dayCount);

    /** The check-in has dayCount days; hasTasks tells for each whether it has tasks. */
    void setDayFlags(int dayCount, List<Boolean> hasTasks);

    /** The tasks of the day were loaded (or failed to). */
    void onSettingsLoaded(boolean ignoreCalendar, boolean success);

    /** The tasks of the day changed; scrollToEnd: to the last one. */
    void onTasksChanged(boolean scrollToEnd);

    /** The task types of the day changed. */
    void onTypesChanged(boolean scrollToEnd);

    /** The calendar of the check-in: duration days. */
    void showCalendar(String dorredexId, int duration, CalendarHelper calendar);

    /** These tasks could not be saved. */
    void showFailedSettings(List<STaskSetting> failedSettings);

    /** The check-in was saved: its id, its number of days and the books chosen for it. */
    void onDorreDexSaved(String dorreDexId, int totalDays, SelectedBooks books);
}
