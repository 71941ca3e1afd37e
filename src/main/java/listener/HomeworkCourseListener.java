package listener;

import com.quanevan.service.social.model.offlineCourse.CourseResponse;

import callback.FinishCallback;
import selection.CourseSelectListener;

/**
 * A course picked for homework: the listener goes on to pick its lessons. The course list
 * screen reaches it as its course selection listener.
 */
public interface HomeworkCourseListener extends CourseSelectListener {
    @Override
    void onCourseSelected(CourseResponse.Course course, FinishCallback callback);
}
