/*
 * Hosts the system settings screen: onCreate sets a titled header, attaches a role-dependent info
 * subview to the content container and adds header buttons for scanning and logging out. The scan
 * button appears only when AppContext reports that scanning is available, and it uses the
 * ScanHelper created earlier in onCreate. The exit button opens a confirmation dialog whose
 * positive button calls CommonUtils.logout.
 */
package com.quanevan.tyty.inst.activity.main;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewTreeObserver;

import com.quanevan.common.UI.activity.BaseActivity;
import com.quanevan.tyty.common.app.AppContext;
import com.quanevan.tyty.common.tools.CommonUtils;
import com.quanevan.tyty.inst.R;
import com.quanevan.tyty.inst.Utils.ScanHelper;
import com.quanevan.tyty.inst.ui.common.ViewBaseActivity;
import com.quanevan.tyty.inst.ui.user.TeacherInfoSubview;
import com.quanevan.tyty.inst.ui.user.mine.MyProfileSubview;

import dialog.ConfirmDialog;
import app.ui.header.HeaderBarBuilder;
import app.ui.header.HeaderTitleBar;
import resources.ResourceUtil;
import tracking.ClickTracker;
import v4.ListViewBuilder;

public class SystemSettingActivity extends ViewBaseActivity {
    private ScanHelper scanHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        HeaderBarBuilder headBar = new HeaderTitleBar(ResourceUtil.getString(R.string.title_xtsz));
        setHeaderBar(headBar);
        // This is created before the scan button's listener is attached, since that listener calls
        // startScan on this field.
        scanHelper = new ScanHelper(this);
        // Teachers and admins get the teacher info subview and every other account gets the profile
        // subview. Both open in system mode.
        if (AppContext.account.isTeacher() || AppContext.account.isAdmin()) {
            TeacherInfoSubview teacherInfoSubview = new TeacherInfoSubview(getActivity(), TeacherInfoSubview.eTeacherInfoType.system);
            teacherInfoSubview.attachTo(getContentContainer());
        } else {
            MyProfileSubview myProfileSubview = new MyProfileSubview(getActivity(), MyProfileSubview.eInfoType.system);
            myProfileSubview.attachTo(getContentContainer());
        }
        if (!AppContext.isScanUnavailable()) {
            // The base padding of 20 is scaled by the screen adapter before it is passed to the
            // icon button.
            int padding = AppContext.system.screen.getAdapter().scale(20);
            headBar.addIconButton(R.drawable.ls_icon_scaning_code, padding).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ClickTracker.onClick(v);
                    scanHelper.startScan();
                }
            });
        }
        // This is added after the optional scan button and outside its condition, so it is always
        // present whether or not scanning is available.
        headBar.addTextButton(R.string.button_t_chu).setOnClickListener(this::onExitClick);
    }


    @Override
    protected void onResume() {
        super.onResume();
        CommonUtils.onActivityResumed(this);
    }

    /**
     * Other screens use this entry point; the settings page needs no extras in its Intent.
     */
    public static void start(final BaseActivity activity) {
        Intent intent = new Intent(activity, SystemSettingActivity.class);
        activity.startActivity(intent);
    }


    private void onExitClick(View v) {
        ClickTracker.onClick(v);
        showExitDialog();
    }

    private void showExitDialog() {
        final SystemSettingActivity activity = this;
        // Only the positive button has an action; the negative button just carries the cancel
        // label. Confirming calls onExitConfirmed through the captured activity reference.
        new ConfirmDialog(getActivity())
                .withTitle(ResourceUtil.getString(R.string.title_tcdl))
                .withMessage(ResourceUtil.getString(R.string.message_dig_confirm_exit_current_login))
                .withNegativeButton(ResourceUtil.getString(R.string.button_q_xiao))
                .withPositiveButton(ResourceUtil.getString(R.string.button_q_ding), (View v) -> {
                    activity.onExitConfirmed(v);
                })
                .show();
    }

    private void onExitConfirmed(View v) {
        CommonUtils.logout(getActivity());
    }


    @Override
    public ViewTreeObserver.OnGlobalLayoutListener createLayoutListener() {
        // Each time this listener runs, it rebuilds the list view with id baseinfo_listview inside
        // rootContainer through ListViewBuilder.
        return new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                ListViewBuilder.getInstance().listViewId(R.id.baseinfo_listview).build(rootContainer);
            }
        };
    }
}
