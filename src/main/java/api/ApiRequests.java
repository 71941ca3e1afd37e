package api;

import android.content.Context;

import com.quanevan.service.common.ResponseChecker;
import com.quanevan.service.common.ServiceHub;
import com.quanevan.service.social.model.offlineCourse.CourseBookListResponse;

import callback.ResultCallback;

/**
 * Course requests for screens that want the result only when it is good: failures are shown to
 * the user and the callback is not called.
 */
public class ApiRequests {
    private static final ApiRequests instance = new ApiRequests();

    public static ApiRequests getInstance() {
        return instance;
    }

    /** The books and units of a course. */
    public void getCourseBookList(Context context, String courseId, ResultCallback<CourseBookListResponse> callback) {
        ServiceHub.courseService.getCourseBookList(courseId, 0, 0, (response, e) -> {
            if (ResponseChecker.check(context, response, e, "获取课程")) {
                callback.onResult(response);
            }
        });
    }
}
