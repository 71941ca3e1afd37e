package contract;

import com.quanevan.common.UI.base.BaseView;
import com.quanevan.service.social.model.SShareAssignment;
import com.quanevan.tyty.inst.ui.books.PunchCardruleDialog;
import com.quanevan.tyty.inst.ui.group.homework.DataItem;

/**
 * The list of assigned homework as its presenter sees it.
 */
public interface HomeworkListView extends BaseView {
    void showEditError(String errorMessage);

    void openMedia(SShareAssignment assignment);

    void openMediaWithPeriod(SShareAssignment assignment);

    void onAssignmentUpdated(SShareAssignment assignment);

    void showPunchCardRule(PunchCardruleDialog.Rule rule, PunchCardruleDialog.Type type);

    void openCheckHomework(DataItem dataItem);

    /** Shows the state of the last request (an error text resource). */
    void showStatus(int errorMessageResId);

    /** Loads the list again. */
    void onRefresh();
}
