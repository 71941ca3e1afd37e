/*
 * Gives the lecture-detail screen a second class name and a launcher object. Companion and
 * launcher are one instance. Both start and open launch LectureDetailActivity with the lecture id
 * passed as a long under EXTRA_LECTURE_ID.
 */
package com.quanevan.tyty.inst.ui.course.courseDetail;

import android.content.Context;

import com.quanevan.tyty.inst.ui.ScreenLauncher;
import com.quanevan.tyty.inst.ui.course.progress.LectureDetailActivity;

/**
 * 一节课的详情，按课节 id 打开：即课节详情界面（LectureDetailActivity，上课学员与课消）。
 */
public class CourseDetailV3Activity extends LectureDetailActivity {
    public static final String EXTRA_LECTURE_ID = "lectureId";

    public static final Companion Companion = new Companion();
    public static final Companion launcher = Companion;

    public static class Companion {
        public void start(Context context, long lectureId) {
            ScreenLauncher.open(context, ScreenLauncher.intent(context, LectureDetailActivity.class, EXTRA_LECTURE_ID, lectureId));
        }

        public void open(Context context, long lectureId) {
            start(context, lectureId);
        }
    }
}
