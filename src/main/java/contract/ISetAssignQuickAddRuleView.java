package contract;

import com.quanevan.service.social.model.STaskSetting;

import callback.FinishCallback;

/**
 * The page that sets the rule of quickly adding a book's lessons as daily tasks: the book, the
 * first and last lesson, how many a day, how often, over how many days. The names its presenter
 * uses lead to the page's own steps.
 */
public interface ISetAssignQuickAddRuleView {
    void showToast(String message);

    void showLoading();

    void hideLoading();

    /** The book (and its first and last lesson) of the setting was chosen. */
    void onBookSelected(STaskSetting setting);

    void onStartLessonSelected(STaskSetting setting);

    void onEndLessonSelected(STaskSetting setting);

    void onTaskTypeChanged(String taskTypeTitle);

    /** Lessons (or pages) a day. */
    void showTaskCount(int count);

    void setTaskCountText(String text);

    void setPeriodText(String text);

    /** The tasks run over num days, from day startDay to day endDay. */
    void showDuration(int num, int startDay, int endDay);

    /** Auto: the days follow from the lessons; else the teacher sets them. */
    void setAutoAssign(boolean isAuto);

    /** total lessons (totalPages pages) over totalDays days. */
    void showAssignSummary(int total, int totalPages, int totalDays);

    void showLessonPageCount(int total, int totalPages);

    /** Asks whether to go on adding; the callback gets the answer. */
    void confirmContinueAdd(String message, FinishCallback callback);

    default void showTaskSetting(STaskSetting setting) {
        onBookSelected(setting);
    }

    default void showStartLesson(STaskSetting setting) {
        onStartLessonSelected(setting);
    }

    default void showEndLesson(STaskSetting setting) {
        onEndLessonSelected(setting);
    }

    default void showTaskTypeName(String title) {
        onTaskTypeChanged(title);
    }

    default void onTaskCountChanged(int count) {
        showTaskCount(count);
    }

    default void showTaskCount(String text) {
        setTaskCountText(text);
    }

    default void showPeriod(String text) {
        setPeriodText(text);
    }

    default void showDays(int num, int startDay, int endDay) {
        showDuration(num, startDay, endDay);
    }

    default void showDurationCapped(boolean capped) {
        setAutoAssign(capped);
    }

    default void showTaskStats(int total, int totalPages, int totalDays) {
        showAssignSummary(total, totalPages, totalDays);
    }

    default void showLessonTotals(int total, int totalPages) {
        showLessonPageCount(total, totalPages);
    }

    default void showConfirm(String message, FinishCallback callback) {
        confirmContinueAdd(message, callback);
    }
}
