package selection;

import android.content.Intent;

import com.quanevan.service.social.model.offlineCourse.CourseResponse;

import callback.FinishCallback;

/**
 * Hears the courses picked on the course list of a picking screen; the callback tells whether the
 * pick was taken.
 */
public interface CourseSelectListener {
    void onCourseSelected(CourseResponse.Course course, FinishCallback callback);

    /** Puts what was picked into the screen's result; nothing by default. */
    default void fillResultIntent(Intent intent) {
    }
}
