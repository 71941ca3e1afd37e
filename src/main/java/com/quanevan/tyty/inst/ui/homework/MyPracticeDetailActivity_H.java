/*
 * A screen that shows the signed-in user's own practice works. It hosts a UserWorksTabFragment
 * inside a bare FrameLayout.
 */
package com.quanevan.tyty.inst.ui.homework;

import android.os.Bundle;
import android.widget.FrameLayout;

import com.quanevan.common.UI.activity.BaseActivity;
import com.quanevan.tyty.common.app.AppContext;
import com.quanevan.tyty.inst.ui.ScreenLauncher;

import userpages.UserWorksTabFragment;

/**
 * 我的练习作品：登录用户自己的作品页（UserWorksTabFragment）。
 */
public class MyPracticeDetailActivity_H extends BaseActivity {

    public static void start(BaseActivity activity) {
        activity.startActivity(ScreenLauncher.intent(activity, MyPracticeDetailActivity_H.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout root = new FrameLayout(this);
        setContentView(root);
        // The user comes from AppContext.session.currentUser converted with toSUser(), so a
        // current user must exist when this screen opens. attachTo puts the fragment's view into
        // the root frame.
        new UserWorksTabFragment(this, AppContext.session.currentUser.toSUser()).attachTo(root);
    }
}
