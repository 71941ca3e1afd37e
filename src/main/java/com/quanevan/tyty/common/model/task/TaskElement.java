/*
 * Turns an element into a homework task by copying its fields and adding an assignment id and a
 * tag.
 */
package com.quanevan.tyty.common.model.task;

import com.quanevan.service.media.model.SElement;

/**
 * 学员作业中的一项任务：元素本身，加上它所属的作业。
 */
public class TaskElement extends SElement {
    /** 所属作业（布置）的 id */
    public String assignmentId;
    /** 创建方给的标记 */
    public String tag;

    /** 复制元素的内容；tag 由调用方给出。 */
    public TaskElement(SElement element, String tag) {
        // The tag is set even for a null element, which leaves every copied field at its default.
        this.tag = tag;
        if (element == null) {
            return;
        }
        title = element.title;
        taskTitle = element.taskTitle;
        contentId = element.contentId;
        contentType = element.contentType;
        mediaId = element.mediaId;
        openUrl = element.openUrl;
        examType = element.examType;
        oneOrMoreExamType = element.oneOrMoreExamType;
        // Reference fields such as task and answer are assigned, not cloned, so a change to their
        // contents affects both objects.
        task = element.task;
        dorredexTaskExtendConfigs = element.dorredexTaskExtendConfigs;
        dorredexType = element.dorredexType;
        shareId = element.shareId;
        dorredexShareEndDateTime = element.dorredexShareEndDateTime;
        isLock = element.isLock;
        hasAudio = element.hasAudio;
        hasVideo = element.hasVideo;
        hasPhoto = element.hasPhoto;
        hasRelated = element.hasRelated;
        isRelatedLock = element.isRelatedLock;
        isHot = element.isHot;
        videoUrl = element.videoUrl;
        taskStatus = element.taskStatus;
        answer = element.answer;
        redoStatus = element.redoStatus;
        checkStatus = element.checkStatus;
        review = element.review;
        reviewCount = element.reviewCount;
        audioReviewId = element.audioReviewId;
        textReviewId = element.textReviewId;
        postilCommentId = element.postilCommentId;
        isPractiseHomework = element.isPractiseHomework;
        // assignmentId is kept only when the source is already a TaskElement. A plain element
        // leaves it null.
        if (element instanceof TaskElement) {
            assignmentId = ((TaskElement) element).assignmentId;
        }
    }
}
