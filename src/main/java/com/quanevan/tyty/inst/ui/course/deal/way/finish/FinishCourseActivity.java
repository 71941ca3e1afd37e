package com.quanevan.tyty.inst.ui.course.deal.way.finish;

import android.content.Context;

import com.quanevan.common.UI.activity.ActivityHost;
import com.quanevan.tyty.common.activity.ExtrasActivity;
import com.quanevan.tyty.inst.ui.ScreenLauncher;

/**
 * 给学员结课。
 */
public class FinishCourseActivity extends ExtrasActivity {

    public static void start(Context context, boolean fromWarning, String userId, String userName, String courseId, String courseTitle,
                             ActivityHost.ActivityResultCallback callback) {
        ScreenLauncher.openForResult(context, ScreenLauncher.intent(context, FinishCourseActivity.class,
                "fromWarning", fromWarning, "userId", userId, "userName", userName, "courseId", courseId, "courseTitle", courseTitle), callback);
    }
}
