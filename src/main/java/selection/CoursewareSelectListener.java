package selection;

import android.content.Intent;

import com.quanevan.service.social.model.SCoursewares;

import callback.FinishCallback;

/**
 * What a courseware picker asks of the screen that opened it: what picking, opening and ticking a
 * courseware do, whether several may be ticked, and the result to hand back.
 */
public interface CoursewareSelectListener {
    void onPickCourseware(SCoursewares coursewares, FinishCallback callback);

    void onOpenCourseware(SCoursewares coursewares, FinishCallback callback);

    void onToggleCourseware(SCoursewares coursewares);

    boolean isMultiChoose();

    /** Puts the picked coursewares into the result. */
    void fillResult(Intent data);
}
