package com.quanevan.tyty.inst.ui.course.courseDetail;

import android.content.Context;

import com.quanevan.tyty.common.activity.ExtrasActivity;
import com.quanevan.tyty.inst.ui.ScreenLauncher;

/**
 * 一节课的详情，按课节 id 打开。
 */
public class CourseDetailV3Activity extends ExtrasActivity {
    public static final String EXTRA_LECTURE_ID = "lectureId";

    public static final Companion Companion = new Companion();
    public static final Companion launcher = Companion;

    public static class Companion {
        public void start(Context context, long lectureId) {
            ScreenLauncher.open(context, ScreenLauncher.intent(context, CourseDetailV3Activity.class, EXTRA_LECTURE_ID, lectureId));
        }

        public void open(Context context, long lectureId) {
            start(context, lectureId);
        }
    }
}
