package task;

import com.quanevan.service.social.model.STaskSetting;

import java.util.List;

/**
 * Receives the task setting, or the settings loaded, by the task-setting picker.
 */
public interface PagedLoader {
    void onTaskSetting(STaskSetting setting);

    void onTaskSettingsLoaded(List<STaskSetting> settings);
}
