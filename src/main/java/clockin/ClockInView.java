package clockin;

import com.quanevan.common.UI.base.BaseView;
import com.quanevan.service.social.model.SShareAssignment;
import com.quanevan.service.social.model.STaskSetting;
import com.quanevan.tyty.inst.ui.books.PunchCardruleDialog;
import com.quanevan.tyty.inst.ui.group.homework.DataItem;

import java.util.List;

/**
 * The clock-in activities screen as its presenter sees it.
 */
public interface ClockInView extends BaseView {
    void onRefreshNeeded();

    void openCheckHomework(DataItem dataItem);

    void openAssignmentDetail(SShareAssignment assignment);

    void showPunchCardRule(PunchCardruleDialog.ClockInCriteria criteria, PunchCardruleDialog.Type type);

    void onTaskSettingsLoaded(List<STaskSetting> tasks);

    void onTaskSettingUpdated(STaskSetting taskSetting);

    void onAssignmentDeleted(int position);

    void onAssignmentInfoChanged(SShareAssignment assignment);

    void onAssignmentUpdated(SShareAssignment assignment);

    void onDeadlineTextUpdated(String value);
}
