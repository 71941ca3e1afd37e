/*
 * Serializable lesson entry used in lists: ids, content type, media addresses and durations, and
 * flags for which media, links and locks it has. getContentType falls back to EduLesson when no
 * type is set, and both conversion methods use that fallback to build a Paper or SCoursewares that
 * refers to the whole book by mediaId instead of to this lesson.
 */
package com.quanevan.service.media.model;

import com.quanevan.service.common.model.eContentType;
import com.quanevan.service.social.model.Paper;
import com.quanevan.service.social.model.SCoursewares;
import com.quanevan.service.social.model.eBookType;
import com.quanevan.service.social.model.eOpenType;

import java.io.Serializable;

/**
 * 书中的一篇课文（列表用的简要信息）。
 */
public class SSimpleLesson implements Serializable {
    public String lessonId;
    public String mediaId;
    public String chapterId;
    public String title;
    public String snapshotUrl;
    /** 自制内容的 id（自制课件等） */
    public String contentId;
    public eContentType contentType;
    public String sourceContentId;
    public eContentType sourceContentType;
    public String paidBookType;
    public eOpenType openType;
    public eBookType bookType;
    public int lessonVersion;

    public String audioUrl;
    public String videoUrl;
    public String videoId;
    /** 音频、视频时长（秒） */
    public String audioSecond;
    public String videoSecond;
    public String examUrl;
    public String officerUrl;
    public String linkUrl;
    /** 是否支持点读 */
    public boolean pointRead;
    public eVoiceAssessType voiceAssess;

    public boolean isLock;
    public boolean isRelatedLock;
    public boolean hasRelated;
    public boolean hasGuideReading;
    public boolean hasAudio;
    public boolean hasVideo;
    public boolean hasPhoto;
    public boolean hasDubbing;
    public boolean hasExam;
    public boolean hasLink;
    public boolean hasOffice;

    /**
     * Returns lessonId, the key a lesson is known by in maps such as SLessonMapExpress.
     */
    public String getID() {
        return lessonId;
    }

    /** 没有标明类型的是教材课文。 */
    public eContentType getContentType() {
        // Example: a null contentType returns EduLesson, so callers never get null from here.
        return contentType != null ? contentType : eContentType.EduLesson;
    }

    /** 作为曲谱/作品（按书）选中时的简要记录。 */
    public Paper toSimplePaper() {
        Paper paper = new Paper();
        // The paper points at the book, not the lesson: contentId takes mediaId and lessonId is
        // dropped.
        paper.contentId = mediaId;
        paper.contentType = getContentType();
        paper.title = title;
        paper.snapshotUrl = snapshotUrl;
        paper.hasAudio = hasAudio;
        // Only these three media flags carry over; the other has-flags are not copied.
        paper.hasPhoto = hasPhoto;
        paper.hasVideo = hasVideo;
        return paper;
    }

    /** 作为课件（按书）选中时的简要记录。 */
    public SCoursewares toScoursewares() {
        SCoursewares coursewares = new SCoursewares();
        // Only the book id and type are set here; no other courseware field is filled.
        coursewares.contentId = mediaId;
        coursewares.contentType = getContentType();
        return coursewares;
    }
}
