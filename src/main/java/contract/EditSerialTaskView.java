package contract;

import com.quanevan.common.UI.base.BaseView;
import com.quanevan.service.social.model.SDorredex;

/**
 * The serial-task editor page as its presenter sees it: the task's texts, cover and day counts,
 * and the content part that changes once tasks are added.
 */
public interface EditSerialTaskView extends BaseView {
    void showDesc(String description);

    void showRemark(String remark);

    void showTitle(String title);

    /** Days that have tasks; zero or less leaves the shown count. */
    void showDayCount(int count);

    void showDays(int days);

    void showShortToast(String message);

    void showLongToast(String message);

    void showCover(boolean succeed, String snapshotUrl);

    void showLoading();

    void hideLoading();

    /** The task type views follow whether the task has content. */
    void refreshTaskViews();

    /** The add buttons or the selected-content part, by whether a task exists. */
    void refreshContentViews();

    void onTaskCountChanged(int count);

    void onDataChanged();

    /** Opens the editor of the task's days and contents for this dorredex. */
    void editDorredex(SDorredex dorredex);

    default void showToast(String message) {
        showShortToast(message);
    }

    default void showSnapshot(boolean succeed, String snapshotUrl) {
        showCover(succeed, snapshotUrl);
    }

    default void onDayCountChanged(int count) {
        showDayCount(count);
        onTaskCountChanged(count);
    }

    /** A task was bound to the page. */
    default void onDorredexBound() {
        refreshContentViews();
        refreshTaskViews();
    }

    /** The task changed on the server (days or content). */
    default void onDorredexUpdated(SDorredex dorredex) {
        if (dorredex != null) {
            showDays(dorredex.days);
        }
        refreshContentViews();
        refreshTaskViews();
        onDataChanged();
    }
}
