package helper;

import com.quanevan.service.social.model.STaskSetting;

import java.util.List;

/**
 * Receives the task settings edited or picked in the task-setting screens.
 */
public interface PagedLoader {
    void onSettingsUpdated(List<STaskSetting> settings);

    void onSettingSubmitted(STaskSetting setting);
}
