/*
 * Opens a lesson's teaching flow in one of two ways. Given course ids, it opens the preparation
 * screen for the course. Given a course lesson id, it plays that lesson through StoryLoader as a
 * preview.
 */
package com.quanevan.tyty.inst.ui.opw.ui;

import android.content.Context;

import com.quanevan.common.UI.activity.BaseActivity;
import com.quanevan.service.common.model.eContentType;
import com.quanevan.service.social.model.SShare;
import com.quanevan.tyty.common.model.bookview.eLoadStoryType;
import com.quanevan.tyty.inst.ui.ScreenLauncher;
import com.quanevan.tyty.inst.ui.opw.ui.preparation.PrepareLessonActivity;

import story.StoryLoader;

/**
 * 上课流程：按课节（课节 id、课程 id、来源课程 id）打开时是这节课课程的各步和各页
 * （PrepareLessonActivity，课程的上课流程已由打开者取好）；按一节课程课打开时放这节课（StoryLoader）。
 */
public class TeachFlowActivity {

    /** editable：可以改这节课用的内容。 */
    public static void start(Context context, String lectureId, String courseId, String sourceCourseId, boolean editable) {
        // Only the course id is passed on, under the extra "courseId". The preparation screen
        // expects the course's flow to be loaded already, as TeachEntries.prepareLesson does
        // before it opens this screen.
        ScreenLauncher.open(context, ScreenLauncher.intent(context, PrepareLessonActivity.class, "courseId", courseId));
    }

    /**
     * The context must be a BaseActivity, because the cast at the preview call throws
     * ClassCastException for any other Context.
     */
    public static void start(Context context, String courseLessonId) {
        SShare share = new SShare();
        share.contentId = courseLessonId;
        // The lesson id and the EduLesson type together name the content to load. noRecord is
        // passed as the story load type.
        share.contentType = eContentType.EduLesson;
        StoryLoader.openPreview((BaseActivity) context, new StoryLoader.StoryParam(share), eLoadStoryType.noRecord, null);
    }
}
