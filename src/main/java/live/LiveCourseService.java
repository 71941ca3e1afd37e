package live;

import android.app.Activity;

import com.quanevan.service.common.ResponseCallback;
import com.quanevan.service.common.ResponseChecker;
import com.quanevan.service.common.ServiceBase;
import com.quanevan.service.common.ServiceResponse;
import com.quanevan.service.social.model.course.SurplusCourseLessonResponse;
import com.quanevan.tyty.common.R;

import callback.FinishCallback;

/**
 * The server's live-course service ("live"): whether the teacher may start a live lesson now, and
 * how much live time the institution has left.
 */
public class LiveCourseService extends ServiceBase {
    private static final LiveCourseService INSTANCE = new LiveCourseService();

    private LiveCourseService() {
        super("live");
    }

    public static LiveCourseService getInstance() {
        return INSTANCE;
    }

    /** Asks whether a live lesson may start now; showError: say why when it may not. */
    public void checkEnquire(Activity activity, boolean showError, FinishCallback done) {
        call("checkEnquire", ServiceResponse.class, (response, e) -> {
            boolean ok = ResponseChecker.check(activity, response, e, activity.getString(R.string.e3_live_enquire), showError, false);
            if (done != null) {
                done.onFinish(ok);
            }
        });
    }

    /** The institution's remaining live time, in minutes. */
    public void getSurplusCourseLesson(Activity activity, ResponseCallback<SurplusCourseLessonResponse> callback) {
        call("getSurplusCourseLesson", SurplusCourseLessonResponse.class, callback);
    }
}
