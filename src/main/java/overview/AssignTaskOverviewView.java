package overview;

import android.content.SharedPreferences;

import com.quanevan.common.UI.base.BaseView;
import com.quanevan.service.media.model.eTaskType;
import com.quanevan.service.social.model.SDorredex;
import com.quanevan.service.social.model.SGroupDorredexArguV2;
import com.quanevan.service.social.model.SGroupInfo;
import com.quanevan.service.user.model.GroupUserListMode;

/**
 * The assign-task screen (title, target, dates, switches and task list) as its presenter sees
 * it. The screen is an activity: its preferences and finish() are used too.
 */
public interface AssignTaskOverviewView extends BaseView {
    SharedPreferences getSharedPreferences(String name, int mode);

    void finish();

    void showLoading();

    void hideLoading();

    void showToast(String message);

    // ---- texts
    String getTitleText();

    void setTitleText(String title);

    String getDescriptionText();

    void setDescriptionText(String description);

    void setRemarkText(String remark);

    /** Who the task goes to (a class or students). */
    void setTargetText(String text);

    void setSnapshot(boolean loaded, String snapshotUrl);

    // ---- modes
    /** A plan task (dates) rather than a serial task (days). */
    void setPlanMode(boolean planMode);

    void showGroupMode();

    void showUserMode();

    void setTaskEditable(boolean editable);

    // ---- dates and days
    void refreshDateViews();

    void setDaysText(String days);

    void setDaysBackground(int drawableRes);

    void showDaysInput();

    void setValidDays(int validDays);

    void selectOneDay();

    void selectTomorrow();

    void selectSevenDays();

    // ---- switches
    void setSwitches(boolean supportLateTask, boolean autoCheck, boolean autoEvaluate);

    boolean isSupportLateTask();

    boolean isAutoCheck();

    boolean isAutoEvaluate();

    void setSaveTemplateChecked(boolean checked);

    /** Push the task at once / with each day's tasks. */
    void showImmediatePush();

    void showFollowTaskPush();

    // ---- tasks
    void clearTaskContent();

    void refreshTaskList(eTaskType type, SDorredex dorredex);

    // ---- assigning
    void assignToUsers(GroupUserListMode users, SGroupDorredexArguV2 argu);

    void assignToGroup(SGroupInfo group, SGroupDorredexArguV2 argu);

    void onAssignFinished(boolean success);
}
