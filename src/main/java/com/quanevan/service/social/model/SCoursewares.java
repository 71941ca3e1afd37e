/*
 * One courseware or courseware group in the courseware library. It converts to and from Paper and
 * turns into a share, a lesson to pick or share options. Each conversion copies field values one
 * by one, so a field added here must be added to the matching converter to survive the trip.
 */
package com.quanevan.service.social.model;

import com.quanevan.service.common.model.eContentType;
import com.quanevan.service.media.model.SSimpleLesson;
import com.quanevan.service.media.model.ShareOption;
import com.quanevan.service.user.model.SUser;

import java.io.Serializable;

/**
 * 一个课件（或课件合集）
 */
public class SCoursewares implements Serializable {
    public String contentId;
    /** 它在课件库里的那次分享 */
    public String shareId;
    public eContentType contentType;
    public String mediaId;
    public String lessonId;
    public String title;
    public String snapshotUrl;
    public SUser user;
    /** 创建日期 */
    public String date;
    /** 排序值 */
    public String sortWeight;
    public eFolderType folderType;
    /**
     * The four has-flags say what media the courseware contains and are copied as they are by
     * every converter.
     */
    public boolean hasPhoto;
    public boolean hasAudio;
    public boolean hasVideo;
    public boolean hasDubbing;

    public eContentType getContentType() {
        return contentType;
    }

    public boolean isCoursewareGroup() {
        return folderType == eFolderType.coursewareGroup;
    }

    /**
     * The share's mediaId comes from contentId. lessonId and mediaId are not copied, while date
     * is, since SShare has a date field.
     */
    public SShare toShare() {
        SShare share = new SShare();
        share.shareId = shareId;
        share.mediaId = contentId;
        share.contentId = contentId;
        share.contentType = contentType;
        share.title = title;
        share.snapshotUrl = snapshotUrl;
        share.user = user;
        share.date = date;
        share.sortWeight = sortWeight;
        share.folderType = folderType;
        share.hasPhoto = hasPhoto;
        share.hasAudio = hasAudio;
        share.hasVideo = hasVideo;
        share.hasDubbing = hasDubbing;
        return share;
    }

    /** 用一份曲谱（作品）的内容填充，返回自己 */
    public SCoursewares fromPaper(Paper paper) {
        contentId = paper.contentId;
        shareId = paper.shareId;
        contentType = paper.contentType;
        mediaId = paper.mediaId;
        lessonId = paper.lessonId;
        title = paper.title;
        snapshotUrl = paper.snapshotUrl;
        user = paper.user;
        sortWeight = paper.sortWeight;
        folderType = paper.folderType;
        hasPhoto = paper.hasPhoto;
        hasAudio = paper.hasAudio;
        hasVideo = paper.hasVideo;
        hasDubbing = paper.hasDubbing;
        return this;
    }

    /**
     * Copies the same fields fromPaper reads, so fromPaper(p).toPaper() keeps them. Fields found
     * only on Paper, such as bookType and hasExam, are left at their defaults.
     */
    public Paper toPaper() {
        Paper paper = new Paper();
        paper.contentId = contentId;
        paper.shareId = shareId;
        paper.contentType = contentType;
        paper.mediaId = mediaId;
        paper.lessonId = lessonId;
        paper.title = title;
        paper.snapshotUrl = snapshotUrl;
        paper.user = user;
        paper.sortWeight = sortWeight;
        paper.folderType = folderType;
        paper.hasPhoto = hasPhoto;
        paper.hasAudio = hasAudio;
        paper.hasVideo = hasVideo;
        paper.hasDubbing = hasDubbing;
        return paper;
    }

    /** 作为一课选入（课件即一课） */
    public SSimpleLesson toLesson() {
        SSimpleLesson lesson = new SSimpleLesson();
        lesson.lessonId = lessonId != null ? lessonId : contentId;
        lesson.contentId = contentId;
        lesson.mediaId = mediaId != null ? mediaId : contentId;
        lesson.contentType = contentType;
        lesson.title = title;
        lesson.snapshotUrl = snapshotUrl;
        lesson.hasPhoto = hasPhoto;
        lesson.hasAudio = hasAudio;
        lesson.hasVideo = hasVideo;
        lesson.hasDubbing = hasDubbing;
        return lesson;
    }

    /** 分享这个课件的参数 */
    public ShareOption toShareOption(ShareOption.eShareType shareType, String destId) {
        ShareOption option = new ShareOption();
        option.mediaId = contentId;
        option.contentType = contentType;
        option.shareType = shareType;
        option.destId = destId;
        return option;
    }
}
