package com.quanevan.tyty.qpinst.ui.createCampus;

import android.app.Activity;

import com.quanevan.common.UI.activity.BaseActivity;

/**
 * 创建校区（竖屏）：账号还没有校区时由登录流程打开。The screen is CheckCampusInfoActivity_V, opened
 * without the code of a campus being created.
 */
public class CreateCampusActivity_V {
    /** The starters, under the name the login flow calls them by. */
    public static final class Companion {
        private Companion() {
        }

        public static void start(Activity activity) {
            CheckCampusInfoActivity_V.Companion.launch((BaseActivity) activity, null);
        }
    }
}
