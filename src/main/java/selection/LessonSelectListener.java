package selection;

import android.text.TextUtils;

import com.quanevan.service.media.model.SSimpleLesson;
import com.quanevan.service.social.model.SShare;
import com.quanevan.service.social.model.offlineCourse.CourseBookListResponse;
import com.quanevan.service.social.model.offlineCourse.SourceHelper;
import com.quanevan.tyty.inst.ui.select.media.iListener.SelectType;

import callback.FinishCallback;

/**
 * A picking screen's listener that takes lessons and shares (see SelectionListener and
 * MediaShareSelectListener). The lessons of a course book (CourseLesson) are handed on as simple
 * lessons.
 */
public interface LessonSelectListener extends SelectionListener, MediaShareSelectListener {

    /** A share was picked; true when it was taken at once. */
    default boolean selectShare(SShare share, FinishCallback callback) {
        return onSelectShare(share, callback);
    }

    default void checkLessonAllowed(CourseBookListResponse.Units.CourseLesson lesson, int index, FinishCallback callback) {
        checkLesson(toSimpleLesson(lesson), index, callback);
    }

    /** The course lesson is the only one picked; the callback gets whether it was taken. */
    default void selectSingleLesson(CourseBookListResponse.Units.CourseLesson lesson, int index, FinishCallback callback) {
        onLessonClick(toSimpleLesson(lesson), SelectType.Def, index, 1, callback);
    }

    default void onLessonToggled(CourseBookListResponse.Units.CourseLesson lesson, int index) {
        updateLessonSelection(toSimpleLesson(lesson), index);
    }

    /** The course lesson as a simple lesson: its ids, title, cover, and its content and lock. */
    static SSimpleLesson toSimpleLesson(CourseBookListResponse.Units.CourseLesson lesson) {
        SSimpleLesson simple = new SSimpleLesson();
        simple.lessonId = lesson.getId();
        simple.mediaId = lesson.getCourseId();
        simple.title = lesson.getTitle();
        simple.snapshotUrl = lesson.getSnapshotUrl();
        simple.isLock = lesson.isLock();
        SourceHelper source = lesson.getSourceHelper();
        if (source != null) {
            simple.contentId = source.getContentId();
            simple.contentType = source.getContentType();
            if (source.getLesson() != null) {
                simple.paidBookType = source.getLesson().paidBookType;
            }
        }
        if (TextUtils.isEmpty(simple.contentId)) {
            simple.contentId = simple.lessonId;
        }
        return simple;
    }
}
