package helper;

import android.app.Activity;

import com.quanevan.service.media.model.SSimpleLesson;
import com.quanevan.service.social.model.STaskSetting;
import com.quanevan.tyty.inst.R;

import java.util.ArrayList;
import java.util.List;

import callback.ResultCallback;
import resources.ResourceUtil;

/**
 * Picks and edits the content of the tasks of a homework card (other than video, custom and
 * exam tasks): the lessons of a book for reading and listening tasks, the requirement of a
 * practice, the number of times of a task. Picked lessons each become a task made from the
 * template setting.
 */
public class TaskHelper {
    private final ContentPicker picker;
    /** The settings added to the card in this session, the last one first to continue from. */
    private final List<STaskSetting> addedSettings = new ArrayList<>();

    /** owner is the presenter the tasks go to; the pickers only need the activity. */
    public TaskHelper(Activity activity, Object owner) {
        this.picker = new ContentPicker(activity);
    }

    /** A setting that was added to the card. */
    public void addSetting(STaskSetting setting) {
        if (setting != null) {
            addedSettings.add(setting);
        }
    }

    /** A book is picked, then any of its lessons; each lesson becomes a task like the template. */
    public void selectContent(STaskSetting template, ResultCallback<List<STaskSetting>> callback) {
        picker.pickBook(ContentPicker.bookTypeOf(template.taskType), media ->
                picker.loadLessons(media.mediaId, lessons ->
                        picker.pickLessons(lessons, picked -> {
                            List<STaskSetting> settings = new ArrayList<>();
                            for (SSimpleLesson lesson : picked) {
                                STaskSetting setting = STaskSetting.copy(template);
                                ContentPicker.fillBook(setting, media);
                                ContentPicker.fillLesson(setting, lesson);
                                settings.add(setting);
                            }
                            callback.onResult(settings);
                        })));
    }

    /**
     * A serial course goes on in the chapter of its last task: any of the chapter's lessons are
     * picked; each becomes a task like the template.
     */
    public void selectSerialContent(STaskSetting template, ResultCallback<List<STaskSetting>> callback) {
        final STaskSetting source = template.chapterId == null && !addedSettings.isEmpty()
                ? addedSettings.get(addedSettings.size() - 1) : template;
        String chapterId = source.chapterId;
        if (chapterId == null) {
            selectContent(template, callback);
            return;
        }
        picker.loadChapterLessons(chapterId, lessons ->
                picker.pickLessons(lessons, picked -> {
                    List<STaskSetting> settings = new ArrayList<>();
                    for (SSimpleLesson lesson : picked) {
                        STaskSetting setting = STaskSetting.copy(template);
                        setting.mediaId = source.mediaId;
                        setting.mediaTitle = source.mediaTitle;
                        ContentPicker.fillLesson(setting, lesson);
                        settings.add(setting);
                    }
                    callback.onResult(settings);
                }));
    }

    /** The teacher writes the practice's requirement; the practice is the one task. */
    public void selectPractice(STaskSetting setting, boolean isNew, ResultCallback<List<STaskSetting>> callback) {
        String hint = isNew ? setting.taskTitle : null;
        picker.editText(ResourceUtil.getString(R.string.e4_practice_requirement), setting.title, hint, text -> {
            setting.title = text;
            setting.isEmpty = false;
            setting.enabled = true;
            List<STaskSetting> settings = new ArrayList<>();
            settings.add(setting);
            callback.onResult(settings);
        });
    }

    /** The requirement of a practice on created (AGC) content. */
    public void editAgcPractice(STaskSetting setting, ResultCallback<STaskSetting> callback) {
        picker.editText(ResourceUtil.getString(R.string.e4_practice_requirement), setting.title, null, text -> {
            setting.title = text;
            callback.onResult(setting);
        });
    }

    /** How many times a task on created (AGC) content is done. */
    public void editAgcTask(STaskSetting setting, ResultCallback<STaskSetting> callback) {
        editTask(setting, callback);
    }

    /** How many times the task is done. */
    public void editTask(STaskSetting setting, ResultCallback<STaskSetting> callback) {
        picker.editCount(ResourceUtil.getString(R.string.button_set_complete_count), setting.taskCount, count -> {
            setting.taskCount = count;
            callback.onResult(setting);
        });
    }

    /** A quick-add rule draws from one book: the book is picked for the setting. */
    public void selectQuickAddContent(STaskSetting setting, ResultCallback<STaskSetting> callback) {
        picker.pickBook(ContentPicker.bookTypeOf(setting.taskType), media -> {
            ContentPicker.fillBook(setting, media);
            setting.mStartLessonIndex = -1;
            setting.mEndLessonIndex = -1;
            callback.onResult(setting);
        });
    }
}
