package com.quanevan.tyty.qpinst.ui.createCampus;

import android.app.Activity;

import com.quanevan.common.UI.activity.BaseActivity;

/**
 * 创建校区（横屏）：账号还没有校区时由登录流程打开。The screen is CheckCampusInfoActivity_H, opened
 * without the code of a campus being created.
 */
public class CreateCampusActivity_H {
    /** The starters, under the name the login flow calls them by. */
    public static final class Companion {
        private Companion() {
        }

        public static void start(Activity activity) {
            CheckCampusInfoActivity_H.Companion.launch((BaseActivity) activity, null);
        }
    }
}
