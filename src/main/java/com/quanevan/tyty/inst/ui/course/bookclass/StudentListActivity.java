package com.quanevan.tyty.inst.ui.course.bookclass;

import com.quanevan.common.UI.activity.ActivityHost;
import com.quanevan.common.UI.activity.BaseActivity;
import com.quanevan.tyty.common.activity.ExtrasActivity;
import com.quanevan.tyty.inst.ui.ScreenLauncher;

/**
 * 选一位老师的学员来约课：以 RESULT_OK 返回，"KEY_STUDENT" 是选中的学员（SUser）。
 */
public class StudentListActivity extends ExtrasActivity {

    public static void startForResult(BaseActivity activity, String teacherId, ActivityHost.ActivityResultCallback callback) {
        activity.startForResult(ScreenLauncher.intent(activity, StudentListActivity.class, "teacherId", teacherId), callback);
    }
}
