/*
 * Hosts the quick-add rule screen. launch packs the dorredex id, dorredex, task setting and an add
 * action into the Intent and starts the screen for a result. onCreate reads those extras back,
 * builds the header with a right-side submit button, and creates the presenter (always in edit
 * mode) and the view that drives it, then attaches the view. The header back button opens the
 * view's back confirmation instead of closing the screen, and onDestroy releases the view.
 */
package com.quanevan.tyty.inst.ui.homework;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.quanevan.common.UI.activity.ActivityHost;
import com.quanevan.common.UI.activity.BaseActivity;
import com.quanevan.service.social.model.STaskSetting;
import com.quanevan.service.social.model.SDorredex;
import com.quanevan.tyty.common.customView.ColorFiltButton;
import com.quanevan.tyty.common.tools.CommonUtils;
import com.quanevan.tyty.inst.R;
import com.quanevan.tyty.inst.ui.common.ViewBaseActivity;

import app.ui.header.HeaderBarBuilder;
import app.ui.header.HeaderTitleBar;

import resources.ResourceUtil;

import tracking.ClickTracker;

// 设置快速添加作业的规则
public class SetAssignQuickAddRuleActivity extends ViewBaseActivity {

    /**
     * Created in onCreate and released and nulled in onDestroy.
     */
    private SetAssignQuickAddRuleView controller;

    @Override
    protected void onDestroy() {
        // The view may be null if the screen is destroyed before onCreate built it.
        if (null != controller) {
            controller.release();
            controller = null;
        }
        super.onDestroy();
    }

    /**
     * The result comes back through resultCallback; the presenter finishes with result code 111
     * and the updated setting.
     */
    public static void launch(BaseActivity activity, String dorredexId, SDorredex dorredex, STaskSetting taskSetting, ActivityHost.ActivityResultCallback resultCallback) {
        Intent intent = new Intent(activity, SetAssignQuickAddRuleActivity.class);
        intent.putExtra("workcellid", dorredexId);
        intent.putExtra("dorredex", dorredex);
        intent.putExtra("tasksetting", taskSetting);
        intent.putExtra("editAction", eEditAction.eAdd);
        activity.startForResult(intent, resultCallback);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        // The group context is parsed from the same Intent and passed unchanged to the presenter.
        GroupContext bookInfo = CommonUtils.parseIntent(getIntent(), GroupContext.class);

        SDorredex dorredex = (SDorredex) getIntent().getSerializableExtra("dorredex");
        String dorredexId = getIntent().getStringExtra("workcellid");
        STaskSetting setting = (STaskSetting) getIntent().getSerializableExtra("tasksetting");

        HeaderBarBuilder barBuilder = new HeaderTitleBar(ResourceUtil.getString(R.string.title_set_fast_add_rule));
        setHeaderBar(barBuilder);

        String submitDes = ResourceUtil.getString(R.string.button_xyb);
        ColorFiltButton submit_button = barBuilder.addRightButton(submitDes, 0, R.drawable.bg_button_common, R.color.ls_color_white);

        // The last argument true puts the presenter in edit mode, so its initialize reads period
        // and the lesson range from the setting. The setting extra must therefore be non-null.
        SetAssignQuickAddRulePresenter presenter = new SetAssignQuickAddRulePresenter(getBaseActivity(), bookInfo, dorredexId, dorredex, setting, true);
        controller = new SetAssignQuickAddRuleView(getBaseActivity(), presenter);
        // The submit button is assigned before attachTo, so it is already set when the view
        // attaches.
        controller.submitButton = submit_button;
        controller.attachTo(getContentLayout());

        // This replaces the header's default back handling, so leaving the screen goes through the
        // view's confirmation.
        barBuilder.backButton.setOnClickListener(v -> onButtonClick(v));
    }

    private void onButtonClick(View v) {
        // The click is tracked before the confirmation is shown.
        ClickTracker.onClick(v);
        controller.showBackConfirm();
    }
}
