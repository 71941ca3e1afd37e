package taskeditor;

import android.app.Activity;
import android.app.AlertDialog;
import android.text.InputType;
import android.text.TextUtils;
import android.widget.EditText;

import com.quanevan.service.social.model.STaskSetting;

import java.util.ArrayList;
import java.util.List;

import callback.ResultCallback;

/**
 * Edits the settings of one task on the assign-overview screen: the requirement of a practice
 * task, the number of times of other tasks. Each finished edit goes to the callback (as a list of
 * one) and is told to the listener.
 */
public class PracticeTaskPresenter {
    private final Activity activity;
    private final TaskSettingListener listener;

    public PracticeTaskPresenter(Activity activity, TaskSettingListener listener) {
        this.activity = activity;
        this.listener = listener;
    }

    /** Gives the new task its default counts, then hands it on. */
    public void createTask(STaskSetting setting, ResultCallback<STaskSetting> callback) {
        if (setting.taskType != null) {
            STaskSetting.defaultCount(setting);
        }
        setting.enabled = true;
        callback.onResult(setting);
    }

    /** The teacher writes the practice's requirement (its title); an empty one keeps the old. */
    public void editPractice(STaskSetting setting, boolean isNew, ResultCallback<List<STaskSetting>> callback) {
        EditText input = new EditText(activity);
        input.setSingleLine(false);
        input.setText(setting.title);
        if (isNew) {
            input.setHint(setting.taskTitle);
        }
        new AlertDialog.Builder(activity)
                .setTitle(setting.taskTitle)
                .setView(input)
                .setNegativeButton(android.R.string.cancel, null)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                    String text = input.getText().toString().trim();
                    if (!TextUtils.isEmpty(text)) {
                        setting.title = text;
                    }
                    finish(setting, callback);
                })
                .show();
    }

    /** The teacher sets how many times the task is done; 0 or no number keeps the old. */
    public void editTask(STaskSetting setting, ResultCallback<List<STaskSetting>> callback) {
        EditText input = new EditText(activity);
        input.setInputType(InputType.TYPE_CLASS_NUMBER);
        input.setText(String.valueOf(Math.max(setting.taskCount, 1)));
        new AlertDialog.Builder(activity)
                .setTitle(setting.taskTitle)
                .setView(input)
                .setNegativeButton(android.R.string.cancel, null)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                    try {
                        int count = Integer.parseInt(input.getText().toString().trim());
                        if (count > 0) {
                            setting.taskCount = count;
                        }
                    } catch (NumberFormatException ignored) {
                        // 没填数字：次数不变
                    }
                    finish(setting, callback);
                })
                .show();
    }

    private void finish(STaskSetting setting, ResultCallback<List<STaskSetting>> callback) {
        setting.isEmpty = false;
        setting.enabled = true;
        List<STaskSetting> list = new ArrayList<>();
        list.add(setting);
        callback.onResult(list);
        listener.onTaskSettingChanged(setting);
    }
}
