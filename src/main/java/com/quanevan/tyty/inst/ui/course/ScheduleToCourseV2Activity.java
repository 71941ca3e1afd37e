package com.quanevan.tyty.inst.ui.course;

import android.content.Context;

import com.quanevan.common.UI.activity.ActivityHost;
import com.quanevan.service.social.model.course.SCourseArgu;
import com.quanevan.service.social.model.course.SLecture;
import com.quanevan.tyty.common.activity.ExtrasActivity;
import com.quanevan.tyty.inst.ui.ScreenLauncher;
import com.quanevan.tyty.inst.ui.course.model.ScheduleCourseParam;

/**
 * 把一节课重新排课。
 */
public class ScheduleToCourseV2Activity extends ExtrasActivity {

    public static void start(Context context, ScheduleCourseParam param, SCourseArgu course, SLecture lecture, ActivityHost.ActivityResultCallback callback) {
        ScreenLauncher.openForResult(context, ScreenLauncher.intent(context, ScheduleToCourseV2Activity.class,
                "scheduleParam", param, "course", course, "lecture", lecture), callback);
    }
}
