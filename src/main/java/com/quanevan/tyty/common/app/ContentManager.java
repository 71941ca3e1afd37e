package com.quanevan.tyty.common.app;

import android.content.Context;
import android.util.Log;

import com.quanevan.service.common.model.eContentType;
import com.quanevan.tyty.common.model.bookview.book.Lesson;

import app.chat.LessonManager;
import download.DownloadCallback;
import progress.ProgressListener;

/**
 * The app's one lesson manager (lessons and contents, with their database-backed cache), with the
 * names the screens use to load, look up and drop them. The download settings the screens pass
 * (a tag and a timeout) are theirs: the lesson manager downloads with its own.
 */
public class ContentManager extends LessonManager {

    ContentManager(Context context) {
        try {
            init(context);
        } catch (RuntimeException e) {
            // The lesson database comes with the first start's set-up; until then nothing is cached.
            Log.w("ContentManager", "lesson cache not ready", e);
        }
    }

    /** The cached lesson, or null. */
    public Lesson getLesson(String lessonId) {
        return getLessonById(lessonId);
    }

    /** A content was saved anew: its cached copy is dropped, so the next load fetches it. */
    public void markSaved(String contentId, eContentType type) {
        deleteLessonType(contentId, type);
    }

    public void saveAgc(String contentId, eContentType type) {
        markSaved(contentId, type);
    }

    /** Loads a content with everything it needs downloaded; the lesson is null when it can't. */
    public void loadLessonAudio(String contentId, eContentType type, Object downloadSettings,
                                ProgressListener progress, DownloadCallback<Lesson> callback) {
        if (type == null || type == eContentType.EduLesson) {
            // A textbook lesson: its latest version, with its files (the main video is the player's).
            loadLessonWithVersion(contentId, 0, true, false, progress, null, callback);
            return;
        }
        loadLesson(contentId, type, true, progress, null, callback);
    }

    public void downloadStory(String contentId, eContentType type, Object downloadSettings,
                              ProgressListener progress, DownloadCallback<Lesson> callback) {
        loadLessonAudio(contentId, type, downloadSettings, progress, callback);
    }

    public void loadLesson(String contentId, eContentType type, Object downloadSettings,
                           ProgressListener progress, DownloadCallback<Lesson> callback) {
        loadLessonAudio(contentId, type, downloadSettings, progress, callback);
    }
}
