package lock;

import android.app.Activity;
import android.app.AlertDialog;

import com.quanevan.service.media.model.SSimpleLesson;
import com.quanevan.service.media.model.gson.eActiveOrigin;
import com.quanevan.tyty.inst.R;

import callback.FinishCallback;
import logging.AppLog;

/**
 * Explains a lesson locked behind a related lesson. The user may refresh (true, to read the lock
 * state again once the related lesson is done) or close (false).
 */
public class LessonLockUtil {
    public static void show(Activity activity, SSimpleLesson lesson, eActiveOrigin origin, boolean cancelable, FinishCallback callback) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        AppLog.debug("locked lesson %s from %s", lesson == null ? null : lesson.lessonId, origin);
        AlertDialog.Builder builder = new AlertDialog.Builder(activity)
                .setTitle(R.string.title_t_shi)
                .setMessage(R.string.e1_lesson_locked)
                .setCancelable(cancelable)
                .setPositiveButton(R.string.e1_lesson_locked_refresh, (dialog, which) -> callback.onFinish(true));
        if (cancelable) {
            builder.setNegativeButton(R.string.button_q_xiao, (dialog, which) -> callback.onFinish(false));
        }
        builder.show();
    }
}
