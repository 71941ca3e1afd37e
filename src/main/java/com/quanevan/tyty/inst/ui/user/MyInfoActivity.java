package com.quanevan.tyty.inst.ui.user;

import android.content.Intent;
import android.os.Bundle;

import com.quanevan.common.UI.activity.BaseActivity;
import com.quanevan.tyty.common.app.AppContext;
import com.quanevan.tyty.inst.R;
import com.quanevan.tyty.inst.ui.common.ViewBaseActivity;
import com.quanevan.tyty.inst.ui.user.mine.MyProfileSubview;

import app.ui.header.HeaderTitleBar;
import resources.ResourceUtil;

/**
 * The "my information" page: the person mode of the settings subviews (profile header, achievements
 * and the personal rows), chosen by the account as SystemSettingActivity chooses its system mode.
 */
public class MyInfoActivity extends ViewBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHeaderBar(new HeaderTitleBar(ResourceUtil.getString(R.string.main_my_info)));
        if (AppContext.account.isTeacher() || AppContext.account.isAdmin()) {
            new TeacherInfoSubview(getActivity()).attachTo(getContentContainer());
        } else {
            new MyProfileSubview(getActivity()).attachTo(getContentContainer());
        }
    }

    public static void start(BaseActivity activity) {
        activity.startActivity(new Intent(activity, MyInfoActivity.class));
    }
}
