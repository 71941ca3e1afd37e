/*
 * Keeps one manager for each eInstanceType, created on first request by getInstance. Each manager
 * caches the lessons it has fetched, keyed by lesson id. Course lesson info sits in a static map
 * keyed by course id and is shared by both managers. loadLessonFlow fetches a course's book list
 * and stores it as a CourseLessonInfo, which getCourseLessonInfo then returns. loadLesson fetches
 * a lesson, wraps it and caches it. clearInstances empties the manager map and the course info
 * map.
 */
package com.quanevan.tyty.inst.ui.opw.items;

import android.content.Context;
import android.text.TextUtils;

import com.quanevan.common.UI.activity.BaseActivity;
import com.quanevan.service.common.ResponseChecker;
import com.quanevan.service.common.ServiceHub;
import com.quanevan.service.common.model.eContentType;
import com.quanevan.service.media.model.SLesson;
import com.quanevan.service.social.model.offlineCourse.CourseBookListResponse;
import com.quanevan.tyty.common.model.bookview.book.Lesson;
import com.quanevan.tyty.common.model.bookview.book.LessonDB;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import callback.ResultCallback;
import flow.FlowResult;
import lecture.LectureDataCallback;
import lesson.CourseLessonInfo;

/**
 * 上课、备课用的课节数据：取回的课文按 id 缓存（每种用途一份），课程的备课信息按课程 id 缓存。
 */
public class LectureDataManager {

    /** 数据的用途：上课或备课。 */
    public enum eInstanceType {
        teach,
        preparation
    }

    /**
     * There is at most one entry per enum value, added by getInstance on first use.
     */
    private static final Map<eInstanceType, LectureDataManager> instances = new EnumMap<>(eInstanceType.class);
    /**
     * This map is static, so course info stored through one manager can be read through the other.
     */
    private static final Map<String, CourseLessonInfo> courseLessonInfos = new HashMap<>();

    /**
     * Each manager has its own lesson cache, so teach and preparation fetch and cache the same
     * lesson separately.
     */
    private final Map<String, LectureDataCallback> lessons = new HashMap<>();

    public static LectureDataManager getInstance() {
        // The no-argument form always returns the teach manager.
        return getInstance(eInstanceType.teach);
    }

    /**
     * The method is synchronized on the class, so two callers asking for the same type at the same
     * moment get the same manager.
     */
    public static synchronized LectureDataManager getInstance(eInstanceType type) {
        LectureDataManager manager = instances.get(type);
        if (manager == null) {
            manager = new LectureDataManager();
            instances.put(type, manager);
        }
        return manager;
    }

    /** 丢掉所有缓存。 */
    public static synchronized void clearInstances() {
        // Managers already handed out keep their lesson caches; the next getInstance creates a
        // fresh, empty manager.
        instances.clear();
        courseLessonInfos.clear();
    }

    /** 之前取过的课程备课信息；没有时为 null。 */
    public CourseLessonInfo getCourseLessonInfo(String courseId) {
        return courseLessonInfos.get(courseId);
    }

    /**
     * 取课程的书目，记下它的备课信息（每个单元一步，每课一页），成功时回调一个上课流程，失败时回调 null。
     */
    public void loadLessonFlow(Context context, String courseId, String lessonIndex, ResultCallback<FlowResult> callback) {
        ServiceHub.courseService.getCourseBookList(courseId, 0, 0, (response, e) -> {
            // On failure ResponseChecker handles the error for context and the callback gets null.
            // Any info cached earlier for this course stays in place.
            if (!ResponseChecker.check(context, response, e)) {
                callback.onResult(null);
                return;
            }
            courseLessonInfos.put(courseId, toCourseLessonInfo(response));
            // The FlowResult carries nothing from the response, so callers read the steps through
            // getCourseLessonInfo(courseId).
            callback.onResult(new FlowResult());
        });
    }

    /**
     * Turns each unit into a step and each of its lessons into a page. For example, two units with
     * 3 and 2 lessons give two steps with 3 and 2 pages, and five courseware pages in unit order.
     * A unit with no lessons becomes a step with an empty page list. When there are no units, only
     * the title is set.
     */
    private static CourseLessonInfo toCourseLessonInfo(CourseBookListResponse response) {
        CourseLessonInfo info = new CourseLessonInfo();
        info.title = response.getCourseTitle();
        if (response.getUnits() == null) {
            return info;
        }
        for (CourseBookListResponse.Units unit : response.getUnits()) {
            CourseLessonInfo.Step step = new CourseLessonInfo.Step();
            step.title = unit.getTitle();
            step.pageList = new ArrayList<>();
            if (unit.getCourseLessons() != null) {
                for (CourseBookListResponse.Units.CourseLesson lesson : unit.getCourseLessons()) {
                    CourseLessonInfo.Page page = new CourseLessonInfo.Page();
                    page.resource = new CourseLessonInfo.Resource();
                    page.resource.snapshotUrl = lesson.getSnapshotUrl();
                    step.pageList.add(page);
                    // The same Page object goes into both its step's page list and the flat
                    // courseware list.
                    info.courseware.add(page);
                }
            }
            info.stepList.add(step);
        }
        return info;
    }

    /** 一节课程课的内容（与 loadLesson 相同，按课节 id 取）。 */
    public void loadCourseLesson(BaseActivity activity, String courseLessonId, boolean showLoading, boolean useCache,
                                 ResultCallback<LectureDataCallback> callback) {
        loadLesson(activity, courseLessonId, null, showLoading, useCache, callback);
    }

    /**
     * 一篇课文：useCache 时先看缓存；否则从服务器取，成功时缓存并回调，失败时回调 null。
     * showLoading 时取的过程中显示加载框（context 是界面时）。
     */
    public void loadLesson(Context context, String lessonId, eContentType contentType, boolean showLoading, boolean useCache,
                           ResultCallback<LectureDataCallback> callback) {
        // An empty or null id answers null right away, with no request and no cache entry.
        if (TextUtils.isEmpty(lessonId)) {
            callback.onResult(null);
            return;
        }
        // Only successful loads are ever stored in the cache, so a cache hit is never null.
        if (useCache && lessons.containsKey(lessonId)) {
            callback.onResult(lessons.get(lessonId));
            return;
        }
        // The loading box is shown only when it was asked for and the context is a BaseActivity;
        // otherwise the fetch runs without it.
        BaseActivity activity = showLoading && context instanceof BaseActivity ? (BaseActivity) context : null;
        if (activity != null) {
            activity.showLoading();
        }
        ServiceHub.mediaService.getLessons(lessonId, null, (response, e) -> {
            // The box is hidden before any check, so failure paths close it too.
            if (activity != null) {
                activity.hideLoading();
            }
            List<SLesson> list = response != null ? response.lessons : null;
            // check comes first in the condition, so a failed response is reported before the
            // lesson list is looked at.
            if (!ResponseChecker.check(context, response, e) || list == null || list.isEmpty()) {
                callback.onResult(null);
                return;
            }
            // When the server returns several lessons, only the first is used.
            SLesson sLesson = list.get(0);
            LessonDB db = new LessonDB(sLesson);
            // The contentType passed in is used only when the lesson has none of its own.
            if (contentType != null && db.contentType == null) {
                db.contentType = contentType;
            }
            LectureDataCallback data = new LectureDataCallback(lessonId, new Lesson(db));
            // Each fetch overwrites the cache entry, so a call with useCache false refreshes what
            // later cached calls receive.
            lessons.put(lessonId, data);
            callback.onResult(data);
        });
    }
}
