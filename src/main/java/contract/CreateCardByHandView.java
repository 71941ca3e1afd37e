package contract;

import com.quanevan.service.social.model.STaskSetting;

import java.util.ArrayList;
import java.util.List;

import books.SelectedBooks;
import calendar.CalendarHelper;
import view.CreateCardView;

/**
 * The screen on which a teacher makes a check-in's tasks by hand. What its presenter asks of it
 * (CreateCardView) is answered by the screen's own steps below.
 */
public interface CreateCardByHandView extends CreateCardView {
    void refreshTaskList(boolean refreshRecommendations, boolean refreshCurrentTypes);

    /** Saves the check-in and its days. */
    void submitDorreDex();

    void onTasksLoaded(ArrayList<STaskSetting> tasks);

    void onDayMarkChanged(int dayIndex, boolean hasTask);

    void onTaskListRefreshed(boolean scrollToEnd);

    void onDorreDexSaved(String dorreDexId, int totalDays, SelectedBooks books);

    void onLessonDaysChanged(int totalDays, List<Boolean> dayMarks);

    /** The days after dayCount were removed. */
    void onLessonDeleted(int dayCount);

    void onEditModeExit(boolean fullExit);

    @Override
    default void setDayHasTask(int dayIndex, boolean hasTask) {
        onDayMarkChanged(dayIndex, hasTask);
    }

    @Override
    default void setDayCount(int dayCount) {
        onLessonDeleted(dayCount);
    }

    @Override
    default void setDayFlags(int dayCount, List<Boolean> hasTasks) {
        onLessonDaysChanged(dayCount, hasTasks);
    }

    @Override
    default void onSettingsLoaded(boolean ignoreCalendar, boolean success) {
        // The first load builds the task list (refreshTaskList makes its adapter).
        if (success) {
            refreshTaskList(false, true);
        }
    }

    @Override
    default void onTasksChanged(boolean scrollToEnd) {
        onTaskListRefreshed(scrollToEnd);
    }

    @Override
    default void onTypesChanged(boolean scrollToEnd) {
        onTaskListRefreshed(scrollToEnd);
    }

    @Override
    default void showCalendar(String dorredexId, int duration, CalendarHelper calendar) {
        setDayCount(duration);
    }

    /** Tells that some tasks were not added; the list is shown again, so the tasks that were saved are seen. */
    @Override
    default void showFailedSettings(List<STaskSetting> failedSettings) {
        if (!failedSettings.isEmpty()) app.common.ToastUtils.show((android.content.Context) this, String.format(resources.ResourceUtil.getString(
                com.quanevan.tyty.inst.R.string.message_tst_add_part_fail), resources.ResourceUtil.getString(com.quanevan.tyty.inst.R.string.hw6_tasks)));
        onTaskListRefreshed(false);
    }
}
