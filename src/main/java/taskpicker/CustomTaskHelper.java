package taskpicker;

import android.app.Activity;

import com.quanevan.common.UI.activity.BaseActivity;
import com.quanevan.service.media.model.eTaskType;
import com.quanevan.service.social.model.STaskSetting;
import com.quanevan.service.social.model.eDorredexType;
import com.quanevan.tyty.inst.ui.memorizeWords.WordEntries;
import com.quanevan.tyty.inst.ui.select.media.SelectWordCreateHomework;

import java.util.List;

import callback.ResultCallback;
import helper.TaskHelper;

/**
 * Picks the content of the serial editor's tasks other than video and exam tasks: practices and
 * lesson contents, the words of a word book (SelectWordCreateHomework), and the book of a quick-add rule (see helper.TaskHelper).
 */
public class CustomTaskHelper {
    private final TaskHelper picker;
    private final Activity activity;

    public CustomTaskHelper(Activity activity, Object owner) {
        picker = new TaskHelper(activity, owner);
        this.activity = activity;
    }

    /** isNew: the practice is being created (its title is offered as a hint). */
    public void selectPractice(STaskSetting setting, boolean isNew, ResultCallback<List<STaskSetting>> callback) {
        picker.selectPractice(setting, isNew, callback);
    }

    public void selectTasks(STaskSetting setting, ResultCallback<List<STaskSetting>> callback) {
        if (setting.taskType == eTaskType.word) {
            // A word book, then its words on the word screen; the words make the task.
            WordEntries.pickWordBook((BaseActivity) activity, book -> {
                SelectWordCreateHomework words = (SelectWordCreateHomework) new SelectWordCreateHomework.Parameter(
                        eDorredexType.serial, setting, eTaskType.word).create((BaseActivity) activity);
                words.onWordBookSelected(book, ok -> {
                    if (ok) {
                        callback.onResult(words.getParameter().taskSettings);
                    }
                });
            });
            return;
        }
        picker.selectContent(setting, callback);
    }

    /** The content of a quick-add rule: the book it draws from. */
    public void selectSetting(STaskSetting setting, ResultCallback<STaskSetting> callback) {
        picker.selectQuickAddContent(setting, callback);
    }
}
