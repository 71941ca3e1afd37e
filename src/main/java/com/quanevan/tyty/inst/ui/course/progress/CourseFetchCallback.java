/*
 * Finishes a deferred edit click for LectureClickListener: on success it opens the lesson for the
 * stored lecture with the newly fetched courseArgu, and on failure it only logs a debug message
 * with the lecture id.
 */
package com.quanevan.tyty.inst.ui.course.progress;

import com.quanevan.service.utils.LSLogUtils;

import callback.FinishCallback;

class CourseFetchCallback implements FinishCallback {
    final LectureClickListener owner;

    @Override
    public void onFinish(boolean success) {
        if (success) {
            CourseDetailActivityV2.openLessonFor(owner.activity, owner.lecture, CourseDetailActivityV2.getCourseArgu(owner.activity));
        } else {
            LSLogUtils.d("获取课程失败" + owner.lecture.id);
        }
    }

    CourseFetchCallback(LectureClickListener listener) {
        owner = listener;
    }
}
