package com.quanevan.tyty.inst.activity.main;

import com.quanevan.common.UI.activity.BaseActivity;
import com.quanevan.service.apppages.model.eMainItemActionType;
import com.quanevan.tyty.common.tools.ActionLabels;
import com.quanevan.tyty.common.ui.webview.main.ActionParameter;
import com.quanevan.tyty.inst.activity.SchoolMomentActivity;

/**
 * 首页按钮的处理者：首页把点中的按钮交给 onItemAction，并调用这里的各个打开/提示方法。
 * 每种端（如老师端 TeacherMainItemHandler）实现这些方法；本类只处理各端共有的动作。
 * 处理者要先挂到首页上（setHostActivity），首页离开时 onDetached 解开。
 */
public abstract class MainItemHandler {
    /** The main screen this handler works for; null while detached. */
    protected BaseActivity activity;

    public MainItemHandler(BaseActivity activity) {
        this.activity = activity;
    }

    /** Attaches the handler to the main screen it opens pages from. */
    public void setHostActivity(BaseActivity activity) {
        this.activity = activity;
    }

    public BaseActivity getHostActivity() {
        return activity;
    }

    // ---------- 各端实现 ----------

    /** Opens an H5 page of the web app; diffUrl is the path under its base URL. */
    public abstract void openWebPage(String title, String diffUrl, boolean clearOldActivity);

    public abstract void openCourseTable();

    public abstract void openEvaluationCenter();

    public abstract void openStudentManagePage();

    public abstract void openCluesManage();

    public abstract void openWorkShowsList();

    public abstract void showNoStaffTip();

    public abstract void showNoCourseSetupTip();

    public abstract void showNoCourseManageTip();

    public abstract void showNoTodayFollowTip();

    public abstract void showNoFollowUpTip();

    public abstract void showNoRenewalWarnTip();

    public abstract void onPlaceholderAction();

    public abstract void onNoop();

    public abstract void onEnquireRefresh();

    /** The main screen's title changed. */
    public abstract void onTitleChanged(String title);

    // ---------- 各端共有 ----------

    /** The organization structure is a page of the web app. */
    public void openOrganizationStructure() {
        openWebPage(ActionLabels.labelOf(eMainItemActionType.organizationStructure), "/#/organizationStructure", false);
    }

    /**
     * The actions every kind of main screen shares. A type with no page here is reported to the
     * user by its label.
     */
    public void onItemAction(eMainItemActionType actionType, ActionParameter actionParameter) {
        if (activity == null || actionType == null) {
            return;
        }
        switch (actionType) {
            case instMoment:
                SchoolMomentActivity.start(activity);
                break;
            case organizationStructure:
                openOrganizationStructure();
                break;
            default:
                activity.showToast(ActionLabels.labelOf(actionType) + " 没有定义对应的跳转意图");
                break;
        }
    }

    /** The main screen is going back; nothing is held here. */
    public void onBack() {
    }

    /** The main screen let the handler go. */
    public void onDetached() {
        activity = null;
    }
}
