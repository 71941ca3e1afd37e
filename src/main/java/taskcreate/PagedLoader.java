package taskcreate;

import com.quanevan.service.social.model.STaskSetting;

import java.util.List;

/**
 * Receives the task setting picked, or the settings confirmed, by the task-setting picker.
 */
public interface PagedLoader {
    void onTaskSettingSelected(STaskSetting setting);

    void onTaskSettingsConfirmed(List<STaskSetting> settings);
}
