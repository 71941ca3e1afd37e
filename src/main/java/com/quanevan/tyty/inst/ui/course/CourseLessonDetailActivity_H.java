package com.quanevan.tyty.inst.ui.course;

import com.quanevan.common.UI.activity.ActivityHost;
import com.quanevan.common.UI.activity.BaseActivity;
import com.quanevan.service.social.model.course.SCourseArgu;
import com.quanevan.service.social.model.course.SLecture;
import com.quanevan.tyty.common.activity.ExtrasActivity;
import com.quanevan.tyty.inst.ui.ScreenLauncher;

/**
 * 一节课的详情（可改时间、老师等）。
 */
public class CourseLessonDetailActivity_H extends ExtrasActivity {

    /** isOpen：这节课还能修改。 */
    public static void start(BaseActivity activity, SLecture lecture, boolean isOpen, SCourseArgu course, ActivityHost.ActivityResultCallback callback) {
        activity.startForResult(ScreenLauncher.intent(activity, CourseLessonDetailActivity_H.class,
                "lecture", lecture, "isOpen", isOpen, "course", course), callback);
    }
}
