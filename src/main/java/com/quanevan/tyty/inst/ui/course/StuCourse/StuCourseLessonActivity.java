package com.quanevan.tyty.inst.ui.course.StuCourse;

import android.content.Context;

import com.quanevan.tyty.common.activity.ExtrasActivity;
import com.quanevan.tyty.inst.ui.ScreenLauncher;

/**
 * 学员的课程与课节。
 */
public class StuCourseLessonActivity extends ExtrasActivity {

    public static void start(Context context) {
        ScreenLauncher.open(context, ScreenLauncher.intent(context, StuCourseLessonActivity.class));
    }
}
