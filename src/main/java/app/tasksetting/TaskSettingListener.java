package app.tasksetting;

import com.quanevan.service.social.model.STaskSetting;

import java.util.List;

/**
 * Hears the task settings chosen on a template list: one picked, or a set confirmed.
 */
public interface TaskSettingListener {
    void onTaskSettingSelected(STaskSetting taskSetting);

    void onTaskSettingsConfirmed(List<STaskSetting> taskSettings);
}
