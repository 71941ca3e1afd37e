/*
 * Shows the read-point mode settings: a title bar, and a ReadPointModeSettingSubview placed in the
 * content container. start() opens it through startForResult, so the caller's callback hears the
 * result when the screen closes.
 */
package com.quanevan.tyty.inst.activity.main;

import android.content.Intent;
import android.os.Bundle;

import com.quanevan.common.UI.activity.ActivityHost;
import com.quanevan.common.UI.activity.BaseActivity;
import com.quanevan.tyty.inst.R;
import com.quanevan.tyty.inst.ui.common.ViewBaseActivity;

import app.ui.header.HeaderTitleBar;
import resources.ResourceUtil;

/**
 * 点读设置页：标题栏下放 ReadPointModeSettingSubview，选中一种点读模式就保存并带 RESULT_OK 返回。
 */
public class ReadPointModeSettingActivity extends ViewBaseActivity {
    private ReadPointModeSettingSubview settingSubview;

    public static void start(BaseActivity activity, ActivityHost.ActivityResultCallback callback) {
        activity.startForResult(new Intent(activity, ReadPointModeSettingActivity.class), callback);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHeaderBar(new HeaderTitleBar(ResourceUtil.getString(R.string.title_pointread_set)));
        settingSubview = new ReadPointModeSettingSubview(this);
        settingSubview.attachTo(getContentContainer());
    }

    @Override
    protected void onDestroy() {
        // The guard and the reset to null keep release from running twice or before onCreate has
        // made the subview. Release runs before super.onDestroy.
        if (settingSubview != null) {
            settingSubview.release();
            settingSubview = null;
        }
        super.onDestroy();
    }
}
