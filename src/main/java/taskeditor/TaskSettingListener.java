package taskeditor;

import com.quanevan.service.social.model.STaskSetting;

import java.util.List;

/**
 * Hears the task editor: new task settings were added, or one was changed.
 */
public interface TaskSettingListener {
    void onTaskSettingsAdded(List<STaskSetting> settings);

    void onTaskSettingChanged(STaskSetting setting);
}
