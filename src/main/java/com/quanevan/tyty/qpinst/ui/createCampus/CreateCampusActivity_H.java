package com.quanevan.tyty.qpinst.ui.createCampus;

import android.app.Activity;
import android.content.Intent;

import com.quanevan.tyty.common.activity.ExtrasActivity;

/**
 * 创建校区（横屏）：账号还没有校区时由登录流程打开。The first commit only opens it: plain form that
 * shows what it was opened with.
 */
public class CreateCampusActivity_H extends ExtrasActivity {
    /** The starters, under the name the login flow calls them by. */
    public static final class Companion {
        private Companion() {
        }

        public static void start(Activity activity) {
            activity.startActivity(new Intent(activity, CreateCampusActivity_H.class));
        }
    }
}
