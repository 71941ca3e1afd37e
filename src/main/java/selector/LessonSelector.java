package selector;

import android.app.Activity;

import com.quanevan.service.media.model.SSimpleLesson;
import com.quanevan.service.social.model.STaskSetting;
import com.quanevan.tyty.inst.ui.select.media.SelectBookCreateHomework;

import callback.ResultCallback;
import helper.ContentPicker;

/**
 * Picks what a quick-add rule draws from: its book, then the first and the last lesson of the
 * range (the first may not come after the last, nor the last before the first).
 */
public class LessonSelector {
    private final ContentPicker picker;

    /** owner is the presenter the rule goes to; the pickers only need the activity. */
    public LessonSelector(Activity activity, Object owner) {
        this.picker = new ContentPicker(activity);
    }

    /** The book of the task is picked anew; the lesson range starts empty. */
    public void selectTaskSetting(STaskSetting setting, ResultCallback<STaskSetting> callback) {
        picker.pickBook(ContentPicker.bookTypeOf(setting.taskType), media -> {
            ContentPicker.fillBook(setting, media);
            setting.mStartLessonIndex = -1;
            setting.mEndLessonIndex = -1;
            setting.lessonId = null;
            setting.lessonTitle = null;
            setting.endLessonId = null;
            setting.endLessonTitle = null;
            setting.lessonCount = countOf(setting);
            callback.onResult(setting);
        });
    }

    /**
     * The start or the end lesson of the range, in the setting's book. otherIndex is the other end
     * of the range (-1 when it is not picked yet), which bounds the choice.
     */
    public void selectLesson(STaskSetting setting, SelectBookCreateHomework.eSelectLessonType type, int otherIndex,
                             ResultCallback<STaskSetting> callback) {
        picker.loadLessons(setting.mediaId, lessons -> {
            boolean start = type == SelectBookCreateHomework.eSelectLessonType.startLesson;
            int first = start || otherIndex < 0 ? 0 : otherIndex;
            int last = !start || otherIndex < 0 ? lessons.size() - 1 : otherIndex;
            picker.pickLesson(lessons, first, last, index -> {
                SSimpleLesson lesson = lessons.get(index);
                if (start) {
                    setting.mStartLessonIndex = index;
                    setting.lessonId = lesson.lessonId;
                    setting.lessonTitle = lesson.title;
                } else {
                    setting.mEndLessonIndex = index;
                    setting.endLessonId = lesson.lessonId;
                    setting.endLessonTitle = lesson.title;
                }
                setting.lessonCount = countOf(setting);
                callback.onResult(setting);
            });
        });
    }

    private static int countOf(STaskSetting setting) {
        if (setting.mStartLessonIndex < 0 || setting.mEndLessonIndex < 0) {
            return 0;
        }
        return setting.mEndLessonIndex - setting.mStartLessonIndex + 1;
    }
}
