package taskpicker;

import android.app.Activity;

import com.quanevan.service.social.model.STaskSetting;

import java.util.List;

import callback.ResultCallback;
import helper.TaskHelper;

/**
 * Picks the content of the serial editor's tasks other than video and exam tasks: practices and
 * lesson contents, and the book of a quick-add rule (see helper.TaskHelper).
 */
public class CustomTaskHelper {
    private final TaskHelper picker;

    public CustomTaskHelper(Activity activity, Object owner) {
        picker = new TaskHelper(activity, owner);
    }

    /** isNew: the practice is being created (its title is offered as a hint). */
    public void selectPractice(STaskSetting setting, boolean isNew, ResultCallback<List<STaskSetting>> callback) {
        picker.selectPractice(setting, isNew, callback);
    }

    public void selectTasks(STaskSetting setting, ResultCallback<List<STaskSetting>> callback) {
        picker.selectContent(setting, callback);
    }

    /** The content of a quick-add rule: the book it draws from. */
    public void selectSetting(STaskSetting setting, ResultCallback<STaskSetting> callback) {
        picker.selectQuickAddContent(setting, callback);
    }
}
