/*
 * Hosts a DorredexListFragment under a titled header. The fragment is created and attached to the
 * content container in onCreate and released in onRelease.
 */
package com.quanevan.tyty.inst.ui.homework;

import android.content.Context;
import android.os.Bundle;

import com.quanevan.tyty.inst.R;
import com.quanevan.tyty.inst.ui.ScreenLauncher;
import com.quanevan.tyty.inst.ui.common.ViewBaseActivity;

import app.ui.header.HeaderTitleBar;
import resources.ResourceUtil;

/**
 * 已布置的作业：放一个 DorredexListFragment（计划作业一页，有连续作业时再加一页）。
 */
public class AssignedHomeworkActivity extends ViewBaseActivity {
    private DorredexListFragment fragment;

    public static void start(Context context) {
        ScreenLauncher.open(context, ScreenLauncher.intent(context, AssignedHomeworkActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHeaderBar(new HeaderTitleBar(ResourceUtil.getString(R.string.main_assigned_homework)));
        fragment = new DorredexListFragment(this);
        fragment.attachTo(getContentContainer());
    }

    @Override
    protected void onRelease() {
        // The null check covers a release that happens before onCreate has created the fragment.
        if (fragment != null) {
            fragment.release();
        }
    }
}
