/*
 * Wraps a stored LessonDB so a local lesson can be opened. The picture URLs are copied into a
 * plain list once, at construction; every other value is read from the record when asked. The
 * audio check uses only the record, while the download checks also ask AppContext.downloader.
 */
package com.quanevan.tyty.common.model.bookview.book;

import android.text.TextUtils;

import com.quanevan.service.common.model.eContentType;
import com.quanevan.service.media.model.AgcAudioItem;
import com.quanevan.tyty.common.app.AppContext;

import java.util.ArrayList;
import java.util.List;

/**
 * 打开一篇本机课文时用的课文：包着本机记录。
 */
public class Lesson {
    private final LessonDB lessonDb;
    /** 各页图片的地址 */
    public List<String> pictures = new ArrayList<>();

    public Lesson(LessonDB lessonDb) {
        this.lessonDb = lessonDb;
        // The copy is taken once, so later changes to lessonDb.pictures do not show in pictures.
        // The record and its pictures list must not be null.
        for (LessonDBItem item : lessonDb.pictures) {
            pictures.add(item.fileUrl);
        }
    }

    public LessonDB getLessonDb() {
        return lessonDb;
    }

    public String getLessonId() {
        return lessonDb.lessonId;
    }

    public eContentType getContentType() {
        return lessonDb.contentType;
    }

    public boolean hasPictures() {
        return !lessonDb.pictures.isEmpty();
    }

    /** 有整课音频，或自制课件的页面有音频。 */
    public boolean hasAudio() {
        // Whole-lesson audio counts only if its file URL is non-empty. Otherwise any page item
        // with a non-empty audio URL counts, and null items are skipped.
        if (lessonDb.audio != null && !TextUtils.isEmpty(lessonDb.audio.fileUrl)) {
            return true;
        }
        for (AgcAudioItem item : getAgcAudioItems()) {
            if (item != null && !TextUtils.isEmpty(item.audioUrl)) {
                return true;
            }
        }
        return false;
    }

    public List<AgcAudioItem> getAgcAudioItems() {
        // Never returns null, so callers can loop without a null check; each call with no items
        // returns a new empty list.
        return lessonDb.agcPageItems != null ? lessonDb.agcPageItems : new ArrayList<>();
    }

    public boolean isDownloaded() {
        return lessonDb.isDownloaded();
    }

    /** 主视频已下载。 */
    public boolean isVideoDownload() {
        // Only the main video is checked, so a lesson with no main video reports false.
        return lessonDb.video != null && AppContext.downloader.isDownloaded(lessonDb.video.fileUrl);
    }
}
