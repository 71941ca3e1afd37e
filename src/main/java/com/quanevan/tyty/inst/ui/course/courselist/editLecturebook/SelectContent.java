/*
 * Tracks which lessons the user has ticked in the lesson picker and hands them back as the
 * picker's result. Each toggle adds or removes a Paper under a key made of lesson id plus content
 * type. fillResult writes the map's values as JSON under EXTRA_PAPERS, and adds the Parameter's
 * courseLesson and lecture when they are set. Parameter is Serializable so it can travel in an
 * Intent extra, and its create() builds this listener for a given host.
 */
package com.quanevan.tyty.inst.ui.course.courselist.editLecturebook;

import android.content.Intent;

import com.quanevan.common.UI.activity.ActivityHost;
import com.quanevan.service.common.model.eContentType;
import com.quanevan.service.media.model.SSimpleLesson;
import com.quanevan.service.social.model.Paper;
import com.quanevan.service.social.model.course.SLecture;
import com.quanevan.service.social.model.offlineCourse.CourseBookListResponse;
import com.quanevan.tyty.common.ui.common.iActivityListenerCreator;

import java.util.ArrayList;
import java.io.Serializable;
import java.util.HashMap;

import app.common.JsonUtils;
import callback.FinishCallback;
import selection.SelectionListener;

/**
 * 给一节课选教材内容：选中的内容按“课文 id + 内容类型”记下，选完写进结果 Intent
 * （EXTRA_PAPERS：内容列表的 JSON；EXTRA_COURSE_LESSON：选中的课程课节的 JSON）。
 */
public class SelectContent implements SelectionListener {
    /**
     * Result extra names shared with callers; EditLecturebook reads EXTRA_PAPERS.
     */
    public static final String EXTRA_PAPERS = "kSelectedPapers";
    public static final String EXTRA_COURSE_LESSON = "kCourseLesson";
    public static final String EXTRA_LECTURE = "kLecture";

    /** 选课所在的界面。 */
    final ActivityHost host;
    private final Parameter parameter;
    /**
     * Keyed by buildKey; a HashMap keeps no order, so the order of the result list is unspecified.
     */
    private final HashMap<String, Paper> selectedPapers = new HashMap<>();

    public SelectContent(ActivityHost host, Parameter parameter) {
        this.host = host;
        this.parameter = parameter;
    }

    /** 同一课文的不同内容类型是不同的选择。 */
    public String buildKey(String lessonId, eContentType contentType) {
        // Example: lesson "12" with a type whose string form is X gives "12_X"; a null type gives
        // "12_null", because string concatenation writes null that way.
        return lessonId + "_" + contentType;
    }

    /**
     * Returns the live map itself, so changes made by a caller change what fillResult writes.
     */
    public HashMap<String, Paper> getSelectedPapers() {
        return selectedPapers;
    }

    /** 一节课可以配几篇课文。 */
    @Override
    public boolean isMultipleChoice() {
        return true;
    }

    @Override
    public void checkLesson(SSimpleLesson lesson, int index, FinishCallback callback) {
        // Reports true to the callback at once for every lesson, without any check.
        callback.onFinish(true);
    }

    /** 点一篇课文选中它，再点一次取消。 */
    @Override
    public void onLessonToggled(SSimpleLesson lesson, int index) {
        String key = buildKey(lesson.lessonId, lesson.getContentType());
        // remove() returning null means the key was absent, so this toggle selects; a non-null
        // return means the lesson was just deselected.
        if (selectedPapers.remove(key) == null) {
            Paper paper = lesson.toSimplePaper();
            // contentId and lessonId both take the lesson id, and mediaId overwrites whatever
            // toSimplePaper put there.
            paper.contentId = lesson.lessonId;
            paper.lessonId = lesson.lessonId;
            paper.mediaId = lesson.mediaId;
            selectedPapers.put(key, paper);
        }
    }

    @Override
    public void fillResult(Intent intent) {
        // Copies the values into an ArrayList so the selection is written as a list; an empty
        // selection still writes the extra.
        intent.putExtra(EXTRA_PAPERS, JsonUtils.toJson(new ArrayList<>(selectedPapers.values())));
        if (parameter.courseLesson != null) {
            intent.putExtra(EXTRA_COURSE_LESSON, JsonUtils.toJson(parameter.courseLesson));
        }
        if (parameter.lecture != null) {
            intent.putExtra(EXTRA_LECTURE, JsonUtils.toJson(parameter.lecture));
        }
    }

    /** 放在选课界面 extra 里的创建参数。 */
    public static class Parameter implements iActivityListenerCreator<SelectContent>, Serializable {
        /** 要配教材的课节。 */
        public SLecture lecture;
        /** 选中的课程课节（课程类内容）。 */
        public CourseBookListResponse.Units.CourseLesson courseLesson;

        /**
         * courseLesson starts null, so fillResult leaves EXTRA_COURSE_LESSON out unless it is set
         * later.
         */
        public Parameter(SLecture lecture) {
            this.lecture = lecture;
        }

        @Override
        public SelectContent create(ActivityHost host) {
            return new SelectContent(host, this);
        }
    }
}
