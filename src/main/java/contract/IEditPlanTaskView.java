package contract;

import com.quanevan.common.UI.base.BaseView;

/**
 * The plan-task editor as its presenter sees it.
 */
public interface IEditPlanTaskView extends BaseView {
    void refreshTaskState();

    void showTitle(String title);

    void showError(String title);

    void showExplain(String explain);

    void showNote(String note);

    /** isOwn: the task is the user's own; acardIdx: the card it belongs to. */
    void showOwnership(boolean isOwn, String acardIdx);

    void showNotice(String title);
}
