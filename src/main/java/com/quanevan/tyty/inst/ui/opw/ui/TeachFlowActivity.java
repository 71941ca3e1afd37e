package com.quanevan.tyty.inst.ui.opw.ui;

import android.content.Context;

import com.quanevan.tyty.common.activity.ExtrasActivity;
import com.quanevan.tyty.inst.ui.ScreenLauncher;

/**
 * 上课流程：按课节（课节 id、课程 id、来源课程 id）或按一节课程课打开。
 */
public class TeachFlowActivity extends ExtrasActivity {

    /** editable：可以改这节课用的内容。 */
    public static void start(Context context, String lectureId, String courseId, String sourceCourseId, boolean editable) {
        ScreenLauncher.open(context, ScreenLauncher.intent(context, TeachFlowActivity.class,
                "lectureId", lectureId, "courseId", courseId, "sourceCourseId", sourceCourseId, "editable", editable));
    }

    public static void start(Context context, String courseLessonId) {
        ScreenLauncher.open(context, ScreenLauncher.intent(context, TeachFlowActivity.class, "courseLessonId", courseLessonId));
    }
}
