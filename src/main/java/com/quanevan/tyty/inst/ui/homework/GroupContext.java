/*
 * Carries the class a homework is being handled in, and offers the actions that pages run against
 * it. A null groupInfo means there is no class; isGroupMode also needs the class id. Every assign
 * entry point ends in the assign that opens the assign overview with this groupInfo, and deletion
 * asks for confirmation before calling the server. Being Serializable, it can be put into an
 * Intent. The static helpers at the end only change a view's enabled state, opacity or visibility.
 */
package com.quanevan.tyty.inst.ui.homework;

import android.app.Activity;
import android.view.Menu;
import android.view.View;
import android.widget.PopupMenu;

import com.quanevan.common.UI.activity.BaseActivity;
import com.quanevan.service.common.ResponseChecker;
import com.quanevan.service.common.ServiceHub;
import com.quanevan.service.media.model.EShowViewType;
import com.quanevan.service.social.model.SDorredex;
import com.quanevan.service.social.model.SDorredexArgu;
import com.quanevan.service.social.model.SGroupInfo;
import com.quanevan.tyty.inst.R;

import java.io.Serializable;

import callback.FinishCallback;
import dialog.ConfirmDialog;
import resources.ResourceUtil;

/**
 * 作业（打卡）所在的班级环境：在哪个班里布置（没有班级时在机构里）、是否可编辑。
 * 作业列表、模板库等都用它来布置、删除作业，判断作业是否还没有内容。会放进 Intent 里传递。
 */
public class GroupContext implements Serializable {
    /**
     * One shared no-class instance returned by getInstance. setEditMode can change it, and any
     * change is seen by every holder.
     */
    private static final GroupContext DEFAULT = new GroupContext();

    /** 所在班级；null 时不在班级里。 */
    protected SGroupInfo groupInfo;
    protected boolean editMode;

    public GroupContext() {
    }

    public GroupContext(SGroupInfo groupInfo) {
        this.groupInfo = groupInfo;
    }

    /** 不在班级里的共用的一个。 */
    public static GroupContext getInstance() {
        return DEFAULT;
    }

    /** 新的一个，不在班级里。 */
    public static GroupContext create() {
        return new GroupContext();
    }

    public void setEditMode(boolean editMode) {
        this.editMode = editMode;
    }

    public SGroupInfo getGroupInfo() {
        return groupInfo;
    }

    public String getGroupId() {
        return groupInfo != null ? groupInfo.id : null;
    }

    public String getGroupName() {
        return groupInfo != null ? groupInfo.title : null;
    }

    /** 在一个班级里。 */
    public boolean isGroupMode() {
        // A groupInfo without an id does not count as a class, even though getGroupName may still
        // return its title.
        return groupInfo != null && groupInfo.id != null;
    }

    /** 作业还没有任何任务内容。 */
    public boolean isContentEmpty(SDorredex dorredex) {
        if (dorredex == null) {
            return true;
        }
        // Custom and normal homework count as empty only when both validDays and taskSettingsCount
        // are zero or less. For example, validDays 3 with no tasks is not empty.
        if (dorredex.checkIsCustom() || dorredex.checkIsNormal()) {
            return dorredex.validDays <= 0 && dorredex.taskSettingsCount <= 0;
        }
        // Other types are empty only when the count is zero or less and the list is null or empty;
        // a count of 0 with one listed setting is not empty.
        return dorredex.taskSettingsCount <= 0 && (dorredex.taskSettings == null || dorredex.taskSettings.isEmpty());
    }

    public boolean isTaskContentEmpty(SDorredex dorredex) {
        return isContentEmpty(dorredex);
    }

    /** 把这份作业布置下去（在本班里）。 */
    public void assign(View anchor, BaseActivity activity, SDorredex dorredex) {
        // Opens the assign overview for this context's class, with both flags false and no
        // callback.
        AssignTaskOverviewActivity.start(activity, dorredex, groupInfo, false, false, null);
    }

    /** 预览界面里的布置：argu 是预览时带来的作业参数。 */
    public void assign(BaseActivity activity, View anchor, SDorredex dorredex, SDorredexArgu argu) {
        assign(anchor, activity, dorredex);
    }

    /** 贴着按钮的布置菜单。 */
    public void showAssignPopup(BaseActivity activity, View anchor, SDorredex dorredex, EShowViewType type) {
        // A single-item menu, so any click assigns this homework.
        PopupMenu menu = new PopupMenu(activity, anchor);
        menu.getMenu().add(Menu.NONE, 0, 0, ResourceUtil.getString(R.string.g1_assign_menu_assign));
        menu.setOnMenuItemClickListener(item -> {
            assign(anchor, activity, dorredex);
            return true;
        });
        menu.show();
    }

    /** 机构用户的布置菜单（与 showAssignPopup 相同）。 */
    public void showJgAssignPopup(BaseActivity activity, View anchor, SDorredex dorredex, EShowViewType type) {
        showAssignPopup(activity, anchor, dorredex, type);
    }

    /** 问过之后删除这份作业；callback 得到是否删掉了。 */
    public void deleteDorredex(Activity activity, SDorredex dorredex, FinishCallback callback) {
        // A null title fills the message's placeholder with an empty string. The delete request
        // and the callback run only from the confirm button's handler. The callback gets true only
        // when the delete reply passes the check.
        ConfirmDialog.showConfirm(activity, ResourceUtil.getString(R.string.title_t_shi),
                String.format(ResourceUtil.getString(R.string.g1_delete_dorredex_confirm), dorredex.title == null ? "" : dorredex.title),
                ResourceUtil.getString(R.string.button_q_xiao), ResourceUtil.getString(R.string.button_q_ding),
                v -> ServiceHub.socialService.deleteDorredex(dorredex.dorredexId,
                        (response, e) -> callback.onFinish(ResponseChecker.check(activity, response, e))));
    }

    // ---------- 视图小工具 ----------

    /** 可点与否，不可点时变淡。 */
    public static void setViewEnabled(View view, boolean enabled) {
        if (view == null) {
            return;
        }
        view.setEnabled(enabled);
        // Disabled views are drawn at 40 percent opacity; enabling restores full opacity.
        view.setAlpha(enabled ? 1f : 0.4f);
    }

    public static void setViewsVisible(boolean visible, View... views) {
        for (View view : views) {
            // Null entries are skipped inside setVisible.
            setVisible(view, visible);
        }
    }

    public static void setVisible(View view, boolean visible) {
        if (view != null) {
            // Hidden views use GONE, so they also give up their layout space.
            view.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }
}
