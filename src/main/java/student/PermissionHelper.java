package student;

import com.quanevan.service.common.ResponseCallback;
import com.quanevan.service.common.ResponseChecker;
import com.quanevan.service.common.ServiceHub;
import com.quanevan.service.social.model.course.LectureUsersResponse;

import callback.FinishCallback;

/**
 * Requests behind a lecture's student list: the students page by page, and the start of the
 * roll call's attendance check.
 */
public class PermissionHelper {

    /** Asks the server for the roll call of the lecture's students; the callback learns whether it took it. */
    public static void checkRemand(String lectureId, FinishCallback callback) {
        ServiceHub.courseService.checkRemand(lectureId, (response, e) ->
                callback.onFinish(ResponseChecker.checkResponse(response, e, "")));
    }

    /** One page (from start, count items) of the lecture's students. */
    public static void fetchLectureUsers(String lectureId, int start, int count, ResponseCallback<LectureUsersResponse> callback) {
        ServiceHub.courseService.getLectureUsers("", lectureId, start, count, callback);
    }
}
