package listener;

import android.content.Intent;

import com.quanevan.service.social.model.offlineCourse.CourseBookListResponse;

import callback.FinishCallback;
import selection.CourseSelectListener;
import selection.LessonSelectListener;

/**
 * Picks lessons of a course for homework: the course's lesson list asks it, through its lesson
 * pick calls, whether a lesson may be picked, takes a single pick and toggles lessons in a
 * multiple pick; the result goes into the screen's Intent through saveState.
 */
public interface HomeworkLessonListener extends LessonSelectListener, CourseSelectListener {
    boolean hasCustomTitle();

    boolean canMultiSelect();

    boolean supportsSelectAll();

    /** May the lesson be picked; the callback gets whether. */
    void onLessonClick(CourseBookListResponse.Units.CourseLesson lesson, int index, FinishCallback callback);

    /** The lesson is the only one picked; the callback gets whether it was taken. */
    void onLessonSingleSelected(CourseBookListResponse.Units.CourseLesson lesson, int index, FinishCallback callback);

    @Override
    void onLessonToggled(CourseBookListResponse.Units.CourseLesson lesson, int index);

    /** Puts the pick into the result Intent. */
    void saveState(Intent intent);

    @Override
    default boolean isMultiSelect() {
        return canMultiSelect();
    }

    @Override
    default boolean canSelectAll() {
        return supportsSelectAll();
    }

    @Override
    default void checkLessonAllowed(CourseBookListResponse.Units.CourseLesson lesson, int index, FinishCallback callback) {
        onLessonClick(lesson, index, callback);
    }

    @Override
    default void selectSingleLesson(CourseBookListResponse.Units.CourseLesson lesson, int index, FinishCallback callback) {
        onLessonSingleSelected(lesson, index, callback);
    }

    @Override
    default void fillResultIntent(Intent intent) {
        saveState(intent);
    }

    @Override
    default void fillResult(Intent intent) {
        saveState(intent);
    }
}
