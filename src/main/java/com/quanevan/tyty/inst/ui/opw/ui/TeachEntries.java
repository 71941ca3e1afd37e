package com.quanevan.tyty.inst.ui.opw.ui;

import android.app.Activity;
import android.app.AlertDialog;

import com.quanevan.common.UI.activity.BaseActivity;
import com.quanevan.service.common.ResponseChecker;
import com.quanevan.service.common.ServiceHub;
import com.quanevan.service.social.model.course.SCourseArgu;
import com.quanevan.service.social.model.course.SLecture;
import com.quanevan.service.social.model.course.SV2Room;
import com.quanevan.service.social.model.eBookType;
import com.quanevan.tyty.common.app.AppContext;
import com.quanevan.tyty.common.tools.CommonUtils;
import com.quanevan.tyty.inst.R;
import com.quanevan.tyty.inst.ui.live.LiveRTCActivity;
import com.quanevan.tyty.inst.ui.opw.beans.CourseParam;
import com.quanevan.tyty.inst.ui.opw.items.LectureDataManager;
import com.quanevan.tyty.inst.ui.opw.ui.preparation.PrepareLessonActivity;
import com.quanevan.tyty.inst.ui.select.media.SelectBookActivity_H;

import java.util.ArrayList;
import java.util.List;

import callback.ResultCallback;

/**
 * Where the main screen starts the teaching jobs whose first screens are not in the code (the
 * course list, the lecture list): a course, lecture or book is chosen from the
 * server's list, then the job's own screen opens with it.
 */
public class TeachEntries {

    /** A course of the school's, then its outline. */
    public static void courseOutline(BaseActivity activity) {
        pickCourse(activity, course -> CourseOutlineActivity.start(activity, new CourseParam(course.id, null)));
    }

    /** A course, its lessons taken for preparing, then the preparation screen. */
    public static void prepareLesson(BaseActivity activity) {
        pickCourse(activity, course -> LectureDataManager.getInstance(LectureDataManager.eInstanceType.preparation)
                .loadLessonFlow(activity, course.id, null, flow -> {
                    if (flow != null) {
                        PrepareLessonActivity.Companion.start(activity, course.id);
                    }
                }));
    }

    /**
     * A book of the user's in the book picker, then a lesson of it through the teach flow's lesson
     * pick, or a course's lesson through the picker's 课程; the teach flow opens with the lesson picked.
     */
    public static void teachFlowLesson(BaseActivity activity) {
        SelectBookActivity_H.launch(activity, eBookType.book, SelectBookToOPW.createParameterCreator(), (resultCode, data) -> {
            SelectBookToOPW.Parameter picked = resultCode == Activity.RESULT_OK ? CommonUtils.readFromIntent(data, SelectBookToOPW.Parameter.class) : null;
            if (picked != null && picked.lesson != null) {
                TeachFlowActivity.start(activity, picked.lesson.lessonId);
            } else if (picked != null && picked.courseLesson != null) {
                TeachFlowActivity.start(activity, picked.courseLesson.getId());
            }
        });
    }

    /** A live lecture the user gives, then its classroom. */
    public static void liveClass(BaseActivity activity) {
        String userId = AppContext.session.user == null ? null : AppContext.session.user.userId;
        ServiceHub.courseService.getLectures(null, userId, null, null, null, null, (response, e) -> {
            if (!ResponseChecker.check(activity, response, e) || response.lectures == null) {
                return;
            }
            List<SLecture> live = new ArrayList<>();
            for (SLecture lecture : response.lectures) {
                if (lecture.lectureType != null && lecture.lectureType.isLive()) {
                    live.add(lecture);
                }
            }
            String[] titles = new String[live.size()];
            for (int i = 0; i < titles.length; i++) {
                titles[i] = live.get(i).title;
            }
            new AlertDialog.Builder(activity)
                    .setTitle(R.string.teach_pick_lecture)
                    .setItems(titles, (dialog, which) -> LiveRTCActivity.launch(activity, new SV2Room(), live.get(which), null))
                    .setNegativeButton(R.string.button_q_xiao, null)
                    .show();
        });
    }

    public static void pickCourse(BaseActivity activity, ResultCallback<SCourseArgu> callback) {
        ServiceHub.courseService.queryCourses(null, 0, 100, null, (response, e) -> {
            if (!ResponseChecker.check(activity, response, e) || response.courses == null) {
                return;
            }
            List<SCourseArgu> courses = response.courses;
            String[] titles = new String[courses.size()];
            for (int i = 0; i < titles.length; i++) {
                titles[i] = courses.get(i).title;
            }
            new AlertDialog.Builder(activity)
                    .setTitle(R.string.teach_pick_course)
                    .setItems(titles, (dialog, which) -> callback.onResult(courses.get(which)))
                    .setNegativeButton(R.string.button_q_xiao, null)
                    .show();
        });
    }
}
