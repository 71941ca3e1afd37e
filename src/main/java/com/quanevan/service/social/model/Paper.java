/*
 * Sheet music or work item from a list, which can also be a folder or a courseware group. Its
 * conversion methods turn the one list item into the models other screens expect: a share, a
 * lesson to pick, or share options. Each call builds a new object and copies field values across,
 * so later changes to the result do not flow back into the Paper.
 */
package com.quanevan.service.social.model;

import com.quanevan.service.common.model.eContentType;
import com.quanevan.service.media.model.SSimpleLesson;
import com.quanevan.service.media.model.ShareOption;
import com.quanevan.service.user.model.SUser;

import java.io.Serializable;

/**
 * 一份曲谱或作品（也可能是放曲谱的文件夹、课件合集）
 */
public class Paper implements Serializable {
    public String contentId;
    public eContentType contentType;
    public String mediaId;
    public String lessonId;
    public String shareId;
    public String title;
    public String snapshotUrl;
    public SUser user;
    /** 排序值 */
    public String sortWeight;
    /**
     * Tells a plain item apart from a folder or a courseware group; isFolder and isCoursewareGroup
     * read it.
     */
    public eFolderType folderType;
    /** 文件夹属于我还是学校 */
    public eShareGroupType shareGroupType;
    public String sourceContentId;
    public eContentType sourceContentType;
    /**
     * Paid book category string; PaidBookTypeConstant.isAttainmentType can test it.
     */
    public String paidBookType;
    public eOpenType openType;
    public eBookType bookType;
    public boolean hasRelated;
    public boolean hasPhoto;
    public boolean hasAudio;
    public boolean hasVideo;
    public boolean hasDubbing;
    public boolean hasExam;

    public eContentType getContentType() {
        return contentType;
    }

    /**
     * A null folderType gives false here and in isCoursewareGroup.
     */
    public boolean isFolder() {
        return folderType == eFolderType.folder;
    }

    public boolean isCoursewareGroup() {
        return folderType == eFolderType.coursewareGroup;
    }

    /**
     * Builds a share from this item. The share's mediaId is taken from contentId, not from the
     * mediaId field, so both of the share's ids hold the content id.
     */
    public SShare toShare() {
        // This copy leaves out mediaId and shareGroupType; the two media flags and the feature
        // flags are copied one for one.
        SShare share = new SShare();
        share.shareId = shareId;
        share.mediaId = contentId;
        share.contentId = contentId;
        share.contentType = contentType;
        share.lessonId = lessonId;
        share.title = title;
        share.snapshotUrl = snapshotUrl;
        share.user = user;
        share.sortWeight = sortWeight;
        share.folderType = folderType;
        share.sourceContentId = sourceContentId;
        share.sourceContentType = sourceContentType;
        share.paidBookType = paidBookType;
        share.openType = openType;
        share.bookType = bookType;
        share.hasRelated = hasRelated;
        share.hasPhoto = hasPhoto;
        share.hasAudio = hasAudio;
        share.hasVideo = hasVideo;
        share.hasDubbing = hasDubbing;
        share.hasExam = hasExam;
        return share;
    }

    /** 作为一课选入（自制内容即一课） */
    public SSimpleLesson toAgcSimpleLesson() {
        SSimpleLesson lesson = new SSimpleLesson();
        lesson.lessonId = contentId;
        lesson.contentId = contentId;
        // Falls back to contentId when mediaId is null, so with mediaId null and contentId "c1"
        // the lesson's mediaId is "c1". An empty but non-null mediaId is kept as it is.
        lesson.mediaId = mediaId != null ? mediaId : contentId;
        lesson.contentType = contentType;
        lesson.title = title;
        lesson.snapshotUrl = snapshotUrl;
        lesson.sourceContentId = sourceContentId;
        lesson.sourceContentType = sourceContentType;
        lesson.paidBookType = paidBookType;
        lesson.openType = openType;
        lesson.bookType = bookType;
        lesson.hasRelated = hasRelated;
        lesson.hasPhoto = hasPhoto;
        lesson.hasAudio = hasAudio;
        lesson.hasVideo = hasVideo;
        lesson.hasDubbing = hasDubbing;
        lesson.hasExam = hasExam;
        return lesson;
    }

    /** 分享这份内容的参数 */
    public ShareOption toShareOption(ShareOption.eShareType shareType, String destId) {
        ShareOption option = new ShareOption();
        option.mediaId = contentId;
        option.contentType = contentType;
        option.shareType = shareType;
        option.destId = destId;
        return option;
    }
}
