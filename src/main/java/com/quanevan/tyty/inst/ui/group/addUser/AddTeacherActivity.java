package com.quanevan.tyty.inst.ui.group.addUser;

import com.quanevan.common.UI.activity.ActivityHost;
import com.quanevan.common.UI.activity.BaseActivity;
import com.quanevan.tyty.common.activity.ExtrasActivity;
import com.quanevan.tyty.inst.ui.ScreenLauncher;

/**
 * 选一位老师：以 RESULT_OK 返回，EXTRA_TEACHER 是老师（SUser）的 JSON。
 */
public class AddTeacherActivity extends ExtrasActivity {
    public static final String EXTRA_TEACHER = "teacher";

    public static void start(BaseActivity activity, ActivityHost.ActivityResultCallback callback) {
        activity.startForResult(ScreenLauncher.intent(activity, AddTeacherActivity.class), callback);
    }
}
