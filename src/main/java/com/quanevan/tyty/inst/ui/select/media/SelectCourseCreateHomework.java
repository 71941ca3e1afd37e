/*
 * Lets a teacher pick a course and then lessons from it, turning each picked lesson into a
 * homework task setting. Parameter is the serializable state. It holds a template STaskSetting,
 * the list of per-lesson settings and a map of picked lessons keyed by lesson id, and it builds
 * the listener from a host. onCourseSelected writes the course fields into the template and opens
 * SelectCourseLessonActivity with the same Parameter. Lesson callbacks there add, remove or set
 * lessons. When the picker returns RESULT_OK, the Parameter read back from the result intent
 * replaces the current one.
 */
package com.quanevan.tyty.inst.ui.select.media;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.quanevan.common.UI.activity.ActivityHost;
import com.quanevan.common.UI.activity.BaseActivity;
import com.quanevan.service.common.model.eContentType;
import com.quanevan.service.media.model.eTaskType;
import com.quanevan.service.social.model.STaskSetting;
import com.quanevan.service.social.model.eDorredexType;
import com.quanevan.service.social.model.offlineCourse.CourseBookListResponse;
import com.quanevan.service.social.model.offlineCourse.CourseResponse;
import com.quanevan.tyty.common.tools.CommonUtils;
import com.quanevan.tyty.common.ui.common.iActivityListenerCreator;

import callback.FinishCallback;

import listener.HomeworkCourseListener;
import listener.HomeworkLessonListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class SelectCourseCreateHomework implements HomeworkCourseListener, HomeworkLessonListener {


    private BaseActivity activity;
    /**
     * Replaced wholesale by onPickerResult on RESULT_OK, so a reference to its map or list taken
     * before the picker opened can be stale afterwards.
     */
    private Parameter parameter;

    /**
     * Private: instances come only from Parameter.create, which passes the host activity and the
     * Parameter itself.
     */
    private SelectCourseCreateHomework(BaseActivity activity, Parameter parameter) {
        this.parameter = parameter;
        this.activity = activity;
    }

    @Override
    public boolean hasCustomTitle() {
        return false;
    }

    @Override
    public boolean canMultiSelect() {
        return true;
    }

    @Override
    public boolean supportsSelectAll() {
        return false;
    }

    @Override
    public void onCourseSelected(CourseResponse.Course course, FinishCallback finishCallback) {

        // The template is filled before the picker opens, so every clone made later in
        // onLessonToggled inherits the course id, title, snapshot and lecture task type.
        parameter.taskSetting.contentType = eContentType.Lecture;
        parameter.taskSetting.mediaId = course.getCourseId();
        parameter.taskSetting.mediaTitle = course.getCourseTitle();
        parameter.taskSetting.taskSanpShotUrl = course.getSnapshotUrl();
        parameter.taskSetting.taskType = eTaskType.lecture;

        openLessonPicker(course, finishCallback);
    }

    @Override
    public void onLessonClick(CourseBookListResponse.Units.CourseLesson cl, int index, FinishCallback finishCallback) {
        if (finishCallback != null) {
            finishCallback.onFinish(true);
        }
    }

    @Override
    public void onLessonSingleSelected(CourseBookListResponse.Units.CourseLesson cl, int index, FinishCallback finishCallback) {
        // Single-select mode writes the lesson straight into the template instead of adding a
        // clone to taskSettings.
        parameter.taskSetting.contentId = cl.getId();
        parameter.taskSetting.contentType = eContentType.Lecture;
        if (finishCallback != null) {
            finishCallback.onFinish(true);
        }
    }

    @Override
    public void onLessonToggled(CourseBookListResponse.Units.CourseLesson cl, int index) {
        // Toggle rule: a lesson whose id already matches a setting's contentId is removed,
        // otherwise it is added. The search stops at the first match, so only one entry is removed
        // per toggle.
        STaskSetting taskSetting = null;
        for (STaskSetting setting : parameter.taskSettings) {
            if (setting.contentId.equals(cl.getId())) {
                taskSetting = setting;
                break;
            }
        }

        if (taskSetting != null) {
            // The list and the map are changed together so that taskSettings and mSelectedMap
            // always name the same lessons.
            parameter.taskSettings.remove(taskSetting);
            Parameter.getSelectedMap(parameter).remove(cl.getId());
        } else {
            // Cloning keeps per-lesson edits off the template. The lesson snapshot replaces the
            // course snapshot only when it is non-empty; with an empty lesson snapshot, the course
            // snapshot copied in onCourseSelected stays.
            taskSetting = parameter.taskSetting.clone();
            taskSetting.contentId = cl.getId();
            taskSetting.contentType = eContentType.Lecture;
            if (!TextUtils.isEmpty(cl.getSnapshotUrl())) {
                taskSetting.taskSanpShotUrl = cl.getSnapshotUrl();
            }
            taskSetting.lessonTitle = cl.getTitle();
            taskSetting.taskTitle = cl.getTitle();
            parameter.taskSettings.add(taskSetting);
            Parameter.getSelectedMap(parameter).put(cl.getId(), cl);
        }

    }

    /**
     * On a cancelled picker the old Parameter is kept, so selections made before opening it
     * survive. The callback receives true only for RESULT_OK.
     */
    private void onPickerResult(FinishCallback finishCallback, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            parameter = CommonUtils.getExtraParameter(data, Parameter.class);
        }

        finishCallback.onFinish(resultCode == Activity.RESULT_OK);
    }

    /**
     * Entry point for callers: returns the Parameter as the creator, which the selection screen
     * later turns into a listener through create.
     */
    public static iActivityListenerCreator of(eDorredexType dorreDexType, STaskSetting taskSetting, eTaskType taskType) {
        return new Parameter(dorreDexType, taskSetting, taskType);
    }

    /**
     * Writes the current Parameter into the intent, so selections and the template travel with it.
     */
    @Override
    public void saveState(Intent intent) {
        CommonUtils.putExtraParameter(intent, parameter);
    }

    /**
     * Reads from whichever Parameter is current, so after a successful picker this reflects the
     * returned selection.
     */
    public Map<String, CourseBookListResponse.Units.CourseLesson> getSelectedLessons() {
        return parameter.getSelectLessons();
    }

    private void openLessonPicker(CourseResponse.Course course, FinishCallback finishCallback) {
        // The Parameter is handed over as the creator, so the picker builds its own listener over
        // it. The lambda's first argument is forwarded as the result code.
        SelectCourseLessonActivity.start(activity, course.getCourseId(), parameter, (requestCode, data) -> onPickerResult(finishCallback, requestCode, data));
    }


    /**
     * Serializable carrier of selection state that also acts as the factory for the listener.
     */
    public static class Parameter implements iActivityListenerCreator<HomeworkCourseListener> {


        public STaskSetting taskSetting;
        public eDorredexType dorreDexType;
        /**
         * Keyed by lesson id; kept in step with taskSettings by onLessonToggled.
         */
        private final Map<String, CourseBookListResponse.Units.CourseLesson> mSelectedMap = new HashMap<>();
        public ArrayList<STaskSetting> taskSettings = new ArrayList<>();

        public eTaskType taskType;
        public String photoUrl;

        /**
         * Defaults taskType to word. This field is separate from taskSetting.taskType, which
         * onCourseSelected sets to lecture.
         */
        public Parameter(eDorredexType dorreDexType, STaskSetting taskSetting) {
            this(dorreDexType, taskSetting, eTaskType.word);
        }

        public Parameter(eDorredexType dorreDexType, STaskSetting taskSetting, eTaskType taskType) {
            this.dorreDexType = dorreDexType;
            this.taskSetting = taskSetting;
            this.taskType = taskType;
        }

        /**
         * Leaves taskSetting, dorreDexType and taskType null until assigned.
         */
        public Parameter() {

        }

        @Override
        public HomeworkCourseListener create(ActivityHost host) {
            // Assumes the host's activity is a BaseActivity; the cast fails otherwise.
            return new SelectCourseCreateHomework((BaseActivity) host.getActivity(), this);
        }


        static Map<String, CourseBookListResponse.Units.CourseLesson> getSelectedMap(Parameter parameter) {
            return parameter.mSelectedMap;
        }

        public Map<String, CourseBookListResponse.Units.CourseLesson> getSelectLessons() {
            return mSelectedMap;
        }
    }

}
