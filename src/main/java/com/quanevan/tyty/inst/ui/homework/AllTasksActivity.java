package com.quanevan.tyty.inst.ui.homework;

import com.quanevan.common.UI.activity.ActivityHost;
import com.quanevan.common.UI.activity.BaseActivity;
import com.quanevan.service.user.model.SUser;
import com.quanevan.tyty.common.activity.ExtrasActivity;
import com.quanevan.tyty.inst.ui.ScreenLauncher;

/**
 * 全部任务（按日历看学员的任务）。
 */
public class AllTasksActivity extends ExtrasActivity {

    public static void startForResult(BaseActivity activity, SUser user, ActivityHost.ActivityResultCallback callback) {
        activity.startForResult(ScreenLauncher.intent(activity, AllTasksActivity.class, "user", user), callback);
    }
}
