/*
 * Handles the edit item of a lecture's sheet menu by opening the lesson for the bound lecture with
 * the activity's courseArgu. When the activity has none yet, it first fetches it by the lecture's
 * id and leaves the opening to CourseFetchCallback.
 */
package com.quanevan.tyty.inst.ui.course.progress;

import android.view.View;

import com.quanevan.service.social.model.course.SLecture;

import tracking.ClickTracker;

class LectureClickListener implements View.OnClickListener {
    final CourseDetailActivityV2 activity;
    final SLecture lecture;

    @Override
    public void onClick(View view) {
        ClickTracker.onClick(view);
        if (CourseDetailActivityV2.getCourseArgu(activity) == null) {
            CourseDetailActivityV2.fetchCourseArgu(activity, String.valueOf(lecture.id), new CourseFetchCallback(this));
        } else {
            CourseDetailActivityV2.openLessonFor(activity, lecture, CourseDetailActivityV2.getCourseArgu(activity));
        }
    }

    LectureClickListener(CourseDetailActivityV2 detailActivity, SLecture lecture) {
        activity = detailActivity;
        this.lecture = lecture;
    }
}
