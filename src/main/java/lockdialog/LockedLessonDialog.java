package lockdialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.text.TextUtils;

import com.quanevan.service.social.model.offlineCourse.CourseBookListResponse;
import com.quanevan.tyty.inst.R;

import callback.FinishCallback;
import logging.AppLog;

/**
 * Tells that a lesson of a course is locked, under the course's title. The user may refresh (true,
 * to read the lesson's lock state again) or cancel (false).
 */
public class LockedLessonDialog {
    public static void show(Activity activity, CourseBookListResponse.Units.CourseLesson lesson, int courseId, String courseTitle, FinishCallback callback) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        AppLog.debug("locked lesson %s of course %s", lesson == null ? null : lesson.getId(), courseId);
        new AlertDialog.Builder(activity)
                .setTitle(TextUtils.isEmpty(courseTitle) ? activity.getString(R.string.title_t_shi) : courseTitle)
                .setMessage(R.string.e1_lesson_locked)
                .setPositiveButton(R.string.e1_lesson_locked_refresh, (dialog, which) -> {
                    if (callback != null) {
                        callback.onFinish(true);
                    }
                })
                .setNegativeButton(R.string.button_q_xiao, (dialog, which) -> {
                    if (callback != null) {
                        callback.onFinish(false);
                    }
                })
                .show();
    }
}
