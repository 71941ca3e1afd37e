package taskpicker;

import com.quanevan.service.social.model.STaskSetting;

import java.util.List;

/**
 * Receives the task setting edited, or the settings chosen, by the task-setting picker.
 */
public interface PagedLoader {
    void onSettingUpdated(STaskSetting setting);

    void onSettingsChosen(List<STaskSetting> settings);
}
