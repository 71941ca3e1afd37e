package com.quanevan.tyty.inst.ui.course.progress;

import android.app.Activity;
import com.quanevan.service.social.model.course.SArrangedCourse;
import com.quanevan.tyty.common.activity.ExtrasActivity;
import com.quanevan.tyty.inst.ui.ScreenLauncher;

/**
 * 一个排课的考勤表。
 */
public class AttendanceTableActivity extends ExtrasActivity {

    public static void start(Activity activity, SArrangedCourse arrangedCourse) {
        activity.startActivity(ScreenLauncher.intent(activity, AttendanceTableActivity.class, "arrangedCourse", arrangedCourse));
    }
}
