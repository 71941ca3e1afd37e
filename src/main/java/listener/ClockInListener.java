package listener;

import com.quanevan.service.social.model.SShareAssignment;
import com.quanevan.tyty.inst.ui.group.homework.DataItem;

/**
 * What a clock-in activity's row asks of its screen: opening the activity or its submissions.
 */
public interface ClockInListener {
    void openAssignmentDetail(SShareAssignment assignment);

    void openCheckHomework(DataItem dataItem);
}
