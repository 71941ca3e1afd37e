/*
 * Queries courses of every lecture type with an empty keyword and shows their titles in an
 * AlertDialog. Picking one builds an SArrangedCourse that carries only the id and title, and
 * launches CourseDetailActivityV2 with it.
 */
package com.quanevan.tyty.inst.ui.course.progress;

import android.app.Activity;
import android.app.AlertDialog;

import com.quanevan.service.common.ResponseChecker;
import com.quanevan.service.common.ServiceHub;
import com.quanevan.service.social.model.course.SArrangedCourse;
import com.quanevan.service.social.model.course.SCourseArgu;
import com.quanevan.service.social.model.course.eLectureType;
import com.quanevan.tyty.inst.R;

import java.util.List;

/**
 * The main screen's way to a course's lecture list: the school's courses by title, and the one
 * picked opens in CourseDetailActivityV2.
 */
public class ArrangedCoursePicker {

    public static void show(Activity activity) {
        // The dialog lists only what this single request returns; no further pages are fetched.
        ServiceHub.courseService.queryCourses(eLectureType.all, 0, 50, "", (response, error) -> {
            // After a failed check nothing is shown; the screen title string is passed along to
            // the check.
            if (!ResponseChecker.check(activity, response, error, activity.getString(R.string.main_course_lectures))) {
                return;
            }
            List<SCourseArgu> courses = response.courses;
            // titles keeps the order of courses, so the which index maps straight back into the
            // list.
            String[] titles = new String[courses.size()];
            for (int i = 0; i < titles.length; i++) {
                titles[i] = courses.get(i).title;
            }
            new AlertDialog.Builder(activity).setTitle(R.string.main_course_lectures).setItems(titles, (dialog, which) -> {
                SArrangedCourse course = new SArrangedCourse();
                course.id = courses.get(which).id;
                course.title = courses.get(which).title;
                CourseDetailActivityV2.launch(activity, course);
            }).show();
        });
    }
}
