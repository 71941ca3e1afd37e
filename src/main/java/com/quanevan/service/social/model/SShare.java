/*
 * Carries one shared item as the server sends it, and turns it into three other models: an
 * assignment for editing, a Paper, and a simple lesson. The status checks compare dorredexStatus
 * and folderType with enum constants, so a null field makes each of them false. The conversions
 * assign field references, so the users and lists are shared with the new object rather than
 * duplicated.
 */
package com.quanevan.service.social.model;

import com.quanevan.service.common.model.eContentType;
import com.quanevan.service.media.model.SSimpleLesson;
import com.quanevan.service.user.model.SUser;

import java.io.Serializable;
import java.util.List;

/**
 * 一条分享（作业、课件等）
 */
public class SShare implements Serializable {
    public String shareId;
    public String mediaId;
    public String contentId;
    public String lessonId;
    public String title;
    public String desc;
    public String snapshotUrl;
    public String examUrl;
    public eContentType contentType;
    public String sourceContentId;
    public eContentType sourceContentType;
    public eDorredexType dorredexType;
    /** 连续作业的方式："normal" 按进度，"custom" 自定义 */
    public String dorredexModel;
    public eDorredexStatus dorredexStatus;
    public eAgcType agcType;
    public eBookType bookType;
    public eOpenType openType;
    public String paidBookType;
    public eFolderType folderType;
    /** 布置人 */
    public SUser user;
    /** 共享人 */
    public SUser shareUser;
    public List<ContentBindUser> contentBindUsers;
    public String date;
    public String startDateTime;
    public String endDateTime;
    /** 排序值 */
    public String sortWeight;
    public int lessonCount;
    public int openWith;
    public int[] contentIndexes;
    public boolean hasAudio;
    public boolean hasVideo;
    public boolean hasPhoto;
    public boolean hasDubbing;
    public boolean hasExam;
    public boolean hasRelated;
    public boolean hasSupportLateTask;
    /** 跟随任务开始时间推送（定时推送） */
    public boolean timingPush;
    public boolean isCoursewareMenu;
    public boolean isLectureBook;
    public boolean isShowScore;
    public boolean isWatchVideo;
    /** 录音作品的语音测评（没有测评时为 null） */
    public com.quanevan.service.media.model.evaluate.EvaluateRecord evaluateRecord;
    /** 打开作业的方式，只在本地使用 */
    public eOpenMode mOpenMode;

    /**
     * The identity of a share is shareId, not mediaId or contentId.
     */
    public String getID() {
        return shareId;
    }

    public eContentType getContentType() {
        return contentType;
    }

    /** 状态的显示名 */
    public String getDorredexStatus() {
        // Hands the display name to eDorredexStatus.getStatusName and passes the field even when
        // it is null.
        return eDorredexStatus.getStatusName(dorredexStatus);
    }

    public boolean isFolder() {
        return folderType == eFolderType.folder;
    }

    public boolean isCoursewareGroup() {
        return folderType == eFolderType.coursewareGroup;
    }

    public boolean isPublishing() {
        return dorredexStatus == eDorredexStatus.publishing;
    }

    public boolean isOngoing() {
        return dorredexStatus == eDorredexStatus.ongoing;
    }

    /** 定时推送、还没开始的作业还没推送给学生 */
    public boolean isUnpush() {
        // True only when timed push is on and the status is publishing; a timed share that is
        // already ongoing counts as pushed.
        return timingPush && isPublishing();
    }

    /** 按进度的连续作业 */
    public boolean isNormalSerial() {
        // The model comparison ignores case, so "Normal" also matches; a null model or a
        // non-serial type gives false.
        return dorredexType == eDorredexType.serial && "normal".equalsIgnoreCase(dorredexModel);
    }

    /** 作为布置出去的作业来编辑 */
    public SShareAssignment toShareAssignment() {
        SShareAssignment assignment = new SShareAssignment();
        assignment.id = shareId;
        assignment.mediaId = mediaId;
        assignment.title = title;
        assignment.desc = desc;
        assignment.snapshotUrl = snapshotUrl;
        assignment.dorredexType = dorredexType;
        assignment.dorredexModel = dorredexModel;
        assignment.dorredexStatus = dorredexStatus;
        assignment.startDateTime = startDateTime;
        assignment.endDateTime = endDateTime;
        assignment.hasSupportLateTask = hasSupportLateTask;
        assignment.timingPush = timingPush;
        assignment.user = user;
        return assignment;
    }

    /**
     * Builds a Paper from the fields that describe the content; schedule, status and share-user
     * fields are not carried over.
     */
    public Paper toPaper() {
        Paper paper = new Paper();
        paper.shareId = shareId;
        // Falls back to mediaId only when contentId is null. A share with contentId null and
        // mediaId "m1" gets contentId "m1", while an empty contentId is kept as it is.
        paper.contentId = contentId != null ? contentId : mediaId;
        paper.contentType = contentType;
        paper.mediaId = mediaId;
        paper.lessonId = lessonId;
        paper.title = title;
        paper.snapshotUrl = snapshotUrl;
        paper.user = user;
        paper.sortWeight = sortWeight;
        paper.folderType = folderType;
        paper.sourceContentId = sourceContentId;
        paper.sourceContentType = sourceContentType;
        paper.paidBookType = paidBookType;
        paper.openType = openType;
        paper.bookType = bookType;
        paper.hasRelated = hasRelated;
        paper.hasPhoto = hasPhoto;
        paper.hasAudio = hasAudio;
        paper.hasVideo = hasVideo;
        paper.hasDubbing = hasDubbing;
        paper.hasExam = hasExam;
        return paper;
    }

    /** 作为一课选入（自制内容即一课；书中的一课带 lessonId） */
    public SSimpleLesson toAgcSimpleLesson() {
        SSimpleLesson lesson = new SSimpleLesson();
        // Works out the content id first (contentId, else mediaId) and reuses it as lessonId when
        // lessonId is null. With contentId null, mediaId "m1" and lessonId null, both ids become
        // "m1"; with lessonId "l2", "l2" is kept.
        String id = contentId != null ? contentId : mediaId;
        lesson.lessonId = lessonId != null ? lessonId : id;
        lesson.contentId = id;
        lesson.mediaId = mediaId;
        lesson.contentType = contentType;
        lesson.title = title;
        lesson.snapshotUrl = snapshotUrl;
        // Unlike toPaper, the lesson also receives examUrl.
        lesson.examUrl = examUrl;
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
}
