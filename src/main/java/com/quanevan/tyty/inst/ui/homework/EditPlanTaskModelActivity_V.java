/*
 * Hosts EditPlanTaskView for one dorredex and gives it the header's save button. The system back
 * key asks the view for confirmation instead of closing at once. The group id also travels as a
 * plain string extra, so the presenter can read it from the intent.
 */
package com.quanevan.tyty.inst.ui.homework;

import android.os.Bundle;

import com.quanevan.common.UI.activity.ActivityHost;
import com.quanevan.common.UI.activity.BaseActivity;
import com.quanevan.service.social.model.SDorredex;
import com.quanevan.tyty.inst.R;
import com.quanevan.tyty.inst.ui.ScreenLauncher;
import com.quanevan.tyty.inst.ui.common.ViewBaseActivity;

import app.common.JsonUtils;
import app.ui.header.HeaderTitleBar;
import resources.ResourceUtil;

/**
 * 编辑一份当天作业（竖屏）：内容是 EditPlanTaskView，标题栏右边的“保存”交给它。
 */
public class EditPlanTaskModelActivity_V extends ViewBaseActivity {
    /**
     * Key shared with EditPlanTaskModelPresenter, which reads the group id from the intent under
     * this name.
     */
    public static final String EXTRA_GROUP_ID = "groupId";

    private EditPlanTaskView editView;

    public static void start(BaseActivity activity, GroupContext groupContext, SDorredex dorredex, ActivityHost.ActivityResultCallback callback) {
        // The group id is null when no group context is given.
        activity.startForResult(ScreenLauncher.intent(activity, EditPlanTaskModelActivity_V.class,
                "groupContext", groupContext, "dorredex", dorredex,
                EXTRA_GROUP_ID, groupContext != null ? groupContext.getGroupId() : null), callback);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        GroupContext groupContext = JsonUtils.fromJson(getIntent().getStringExtra("groupContext"), GroupContext.class);
        SDorredex dorredex = JsonUtils.fromJson(getIntent().getStringExtra("dorredex"), SDorredex.class);
        // A missing extra yields a blank dorredex. It has no id, so saving creates a new one on
        // the server.
        if (dorredex == null) {
            dorredex = new SDorredex();
        }
        HeaderTitleBar header = new HeaderTitleBar(ResourceUtil.getString(R.string.g1_plan_task_title));
        setHeaderBar(header);
        editView = new EditPlanTaskView(groupContext, this, dorredex);
        // Must be set before attachTo, so the view has its save button when it attaches.
        editView.taskSelectButton = header.addRightButton(R.string.button_b_cun);
        editView.attachTo(getContentContainer());
    }

    @Override
    public void onBackPressed() {
        if (editView != null) {
            // Back goes through the view's confirmation. The activity closes directly only when
            // the view is absent.
            editView.showBackConfirm();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onRelease() {
        if (editView != null) {
            editView.release();
        }
    }
}
