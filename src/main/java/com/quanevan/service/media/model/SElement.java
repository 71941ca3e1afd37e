/*
 * Serializable homework element combining the content it opens, the SElmTask assigned and the
 * student's progress fields. Helper methods turn raw status fields into yes-or-no answers, each by
 * comparing with one fixed value, so any other value or null counts as no. getShareId maps an
 * empty or null share id to "0", the same value that marks no share.
 */
package com.quanevan.service.media.model;

import android.text.TextUtils;

import com.quanevan.service.common.model.eContentType;
import com.quanevan.service.social.model.eDorredexType;
import com.quanevan.service.social.model.eExamType;
import com.quanevan.service.social.model.eRedoStatus;

import java.io.Serializable;
import java.util.List;

/**
 * 课程中的一个元素：作业中布置给学员的一项任务，以及学员的完成情况。
 */
public class SElement implements Serializable {
    /** checkStatus 的值：老师已批改 */
    public static final String CHECK_STATUS_CHECKED = "check";

    public String title;
    public String taskTitle;
    public String contentId;
    public eContentType contentType;
    public String mediaId;
    public String openUrl;
    public eExamType examType;
    public String oneOrMoreExamType;
    public SElmTask task;
    public List<ExtendConfig> dorredexTaskExtendConfigs;
    /** 作业是计划还是连续打卡 */
    public eDorredexType dorredexType;
    /** 学员完成后分享的作品；"0" 表示没有 */
    public String shareId;
    /** 作业分享截止的时间 */
    public String dorredexShareEndDateTime;
    public boolean isLock;
    /** 元素内容的情况：有无音频、视频、图片，有无关联课文及其是否锁定，是否热门 */
    public boolean hasAudio;
    public boolean hasVideo;
    public boolean hasPhoto;
    public boolean hasRelated;
    public boolean isRelatedLock;
    public boolean isHot;
    /** 内容的视频地址 */
    public String videoUrl;

    // 学员的完成情况
    public eTaskStatus taskStatus;
    /**
     * The student's answer; it may be null, which isAnswerContentIdValid guards against.
     */
    public SElmAnswer answer;
    public eRedoStatus redoStatus;
    /**
     * Compared with CHECK_STATUS_CHECKED; any other text, null included, means not checked.
     */
    public String checkStatus;
    public boolean review;
    /**
     * A positive count alone is enough for hasReview, even when review is false.
     */
    public int reviewCount;
    public String audioReviewId;
    public String textReviewId;
    public String postilCommentId;
    /** 作为练习作业打开（而不是查看作品） */
    public boolean isPractiseHomework;

    public boolean isDone() {
        // A null status counts as not done.
        return taskStatus == eTaskStatus.done;
    }

    /** 老师要求重做 */
    public boolean isRedo() {
        return redoStatus == eRedoStatus.redo;
    }

    /** 老师已批改 */
    public boolean isCheck() {
        // The constant is the receiver, so a null checkStatus gives false instead of throwing.
        return CHECK_STATUS_CHECKED.equals(checkStatus);
    }

    /** 老师已点评（文字、语音或批注） */
    public boolean hasReview() {
        // Example: review false with reviewCount 2 gives true; false with 0 gives false.
        return review || reviewCount > 0;
    }

    /** 作答指向一个具体内容 */
    public boolean isAnswerContentIdValid() {
        // Three tests in order: an answer exists, its id is not empty, and it is not "0", the
        // value for no content; contentId "0" therefore gives false.
        return answer != null && !TextUtils.isEmpty(answer.contentId) && !"0".equals(answer.contentId);
    }

    public String getShareId() {
        // Both null and "" become "0", so callers need to compare with "0" only.
        return TextUtils.isEmpty(shareId) ? "0" : shareId;
    }

    public eDorredexType getDorredexType() {
        return dorredexType;
    }

    /** 连续打卡作业中的任务 */
    public boolean isSerial() {
        return dorredexType == eDorredexType.serial;
    }
}
