/*
 * Abstract base for one homework task that wraps a TaskElement and answers questions from it.
 * Subclasses add downloading, the default show type, completion checks and exam details. Most
 * getters prefer fields of the element's task and fall back to the element itself, or to null when
 * the task is null. Start and end times are parsed from the task's strings on every call, in the
 * device's default time zone, and they drive isOverdue, the days left and the display text.
 * Answers are written directly into the wrapped element, so anything holding the same TaskElement
 * sees them.
 */
package com.quanevan.tyty.common.model.bookview.task;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.quanevan.common.UI.activity.BaseActivity;
import com.quanevan.service.common.model.eContentType;
import com.quanevan.service.media.model.SElement;
import com.quanevan.service.media.model.SElmAnswer;
import com.quanevan.service.media.model.eTaskType;
import com.quanevan.tyty.common.model.bookview.ResourceUtils;
import com.quanevan.tyty.common.model.bookview.StoryContent;
import com.quanevan.tyty.common.model.bookview.eBVShowType;
import com.quanevan.tyty.common.model.bookview.eLoadStoryType;
import com.quanevan.tyty.common.model.task.TaskElement;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import callback.FinishCallback;
import download.DownloadCallback;
import task.TaskTracker;

/**
 * 作业中的一项任务：包着任务元素，回答它的时间、完成和内容情况。各类型的任务是它的子类。
 */
public abstract class BaseTaskElement implements ResourceUtils, Serializable {
    /** 任务时间的格式 */
    private static final String TIME_FORMAT = "yyyy-MM-dd HH:mm:ss";

    /**
     * The element is shared, not copied; unlock, updateAnswer and updateAnser change it in place.
     */
    protected TaskElement mElement;
    /** 预览（老师查看）时不能提交 */
    public boolean mIsPreviewMode;
    /** 从哪里打开（作业日历、补做等），学习页面据此决定返回到哪里 */
    protected String comeFrom;
    /** 列表中后面还有同类任务 */
    protected boolean hasNextTask;
    /** 是列表中的最后一个任务 */
    protected boolean isLast;

    /**
     * The element must not be null, because every getter reads mElement without a null check.
     */
    public BaseTaskElement(TaskElement element) {
        mElement = element;
    }

    /** 下载任务要学的内容。 */
    public abstract void downloadStroy(boolean forceReDownload, eLoadStoryType loadStoryType, TaskTracker taskTracker, DownloadCallback<StoryContent> result);

    public abstract eBVShowType defaultShowType();

    /**
     * BookTask and CustomTask return false for all three completion checks; ExamTask counts as
     * exercised once it is done.
     */
    public abstract boolean isExercised();

    public abstract boolean isDubbinged();

    public abstract boolean isPractised();

    public abstract String getExamUrl();

    /** 要完成的遍数 */
    public abstract int getCycle();

    @Override
    public TaskElement getElement() {
        return mElement;
    }

    @Override
    public String getID() {
        // Without a task there is no id, so tasks whose ids are both null compare as the same in
        // isSameTask.
        return mElement.task != null ? mElement.task.taskId : null;
    }

    @Override
    public String getTitle() {
        // The element's own title names the homework it belongs to (the row group's title).
        if (mElement.task != null && !TextUtils.isEmpty(mElement.task.title)) {
            return mElement.task.title;
        }
        // Falls back to taskTitle and then to title; an empty taskTitle counts as missing.
        return !TextUtils.isEmpty(mElement.taskTitle) ? mElement.taskTitle : mElement.title;
    }

    @Override
    public eTaskType getTaskType() {
        return mElement.task != null ? mElement.task.taskType : null;
    }

    @Override
    public String getLessonId() {
        return mElement.task != null ? mElement.task.lessonId : null;
    }

    public String getMediaId() {
        return mElement.mediaId;
    }

    @Override
    public String getContentId() {
        // An empty contentId on the task falls back to the element's own contentId.
        if (mElement.task != null && !TextUtils.isEmpty(mElement.task.contentId)) {
            return mElement.task.contentId;
        }
        return mElement.contentId;
    }

    @Override
    public eContentType getContentType() {
        return mElement.contentType;
    }

    /** 任务所学课文的类型：来源内容的类型，没有时是教材课文。 */
    public eContentType getLessonContentType() {
        // Uses EduLesson both when there is no task and when the task has no source type.
        if (mElement.task != null && mElement.task.sourceContentType != null) {
            return mElement.task.sourceContentType;
        }
        return eContentType.EduLesson;
    }

    @Override
    public boolean isDone() {
        return mElement.isDone();
    }

    @Override
    public boolean isRedo() {
        return mElement.isRedo();
    }

    /** 带有重做状态（要求重做过） */
    public boolean isRedoStatus() {
        // This checks only that a redo status exists; it does not check its value.
        return mElement.redoStatus != null;
    }

    @Override
    public boolean isLocked() {
        return mElement.isLock;
    }

    public void unlock() {
        // Changes the shared element, so every holder of it sees the task as unlocked.
        mElement.isLock = false;
    }

    @Override
    public boolean hasAudio() {
        return mElement.hasAudio;
    }

    @Override
    public boolean hasVideo() {
        return mElement.hasVideo;
    }

    public boolean hasPictures() {
        return mElement.hasPhoto;
    }

    public boolean hasRelated() {
        return mElement.hasRelated;
    }

    public boolean isRelatedLock() {
        return mElement.isRelatedLock;
    }

    public boolean hasHot() {
        return mElement.isHot;
    }

    public void setComeFrom(String comeFrom) {
        this.comeFrom = comeFrom;
    }

    public void setHasNextTask(boolean hasNextTask) {
        this.hasNextTask = hasNextTask;
    }

    public void setLast(boolean last) {
        isLast = last;
    }

    // ---- 时间 ----

    private static Date parse(String time) {
        // Empty or unparsable text gives null, which callers treat as no time set. A new formatter
        // is made on each call because SimpleDateFormat is not thread-safe.
        if (TextUtils.isEmpty(time)) {
            return null;
        }
        try {
            return new SimpleDateFormat(TIME_FORMAT, Locale.getDefault()).parse(time);
        } catch (ParseException e) {
            return null;
        }
    }

    private Date startTime() {
        return mElement.task != null ? parse(mElement.task.startDateTime) : null;
    }

    private Date endTime() {
        return mElement.task != null ? parse(mElement.task.endDateTime) : null;
    }

    /** 已到开始时间（没有开始时间的任务总是已开始）。 */
    @Override
    public boolean checkIsStart() {
        Date start = startTime();
        // A start equal to now counts as started, and so does a missing or unparsable start.
        return start == null || !start.after(new Date());
    }

    /** 已过结束时间。 */
    @Override
    public boolean isOverdue() {
        Date end = endTime();
        // The end must be strictly before now; a missing or unparsable end time is never overdue.
        return end != null && end.before(new Date());
    }

    /** 离结束还有几天（不足一天为 0，已过期为 -1；没有结束时间为 Integer.MAX_VALUE）。 */
    public int getTaskDaysLeft() {
        Date end = endTime();
        if (end == null) {
            return Integer.MAX_VALUE;
        }
        // toDays truncates. With 36 hours left the result is 1, with 20 hours it is 0, and one
        // millisecond past the end gives -1.
        long left = end.getTime() - System.currentTimeMillis();
        return left < 0 ? -1 : (int) TimeUnit.MILLISECONDS.toDays(left);
    }

    /**
     * 任务已过了截止时间（列表上显示“已过期”）：预览时从不算；允许补做的任务也不算。
     */
    public boolean getTaskDaysHmLeftNew(boolean previewMode, boolean supportsLateWork) {
        // Preview mode is checked first, so it wins even over an overdue task.
        if (previewMode) {
            return false;
        }
        // An overdue task that accepts late work returns false.
        return isOverdue() && !supportsLateWork;
    }

    private static String display(Date date) {
        // Shows month, day, hour and minute without the year.
        return new SimpleDateFormat("MM-dd HH:mm", Locale.getDefault()).format(date);
    }

    /** 截止时间的文字；预览或没有截止时间时为空。 */
    public String getTimeLimit(boolean previewMode) {
        Date end = endTime();
        // Both preview mode and a missing end time give an empty string, not null.
        if (previewMode || end == null) {
            return "";
        }
        return display(end);
    }

    /** 还没开始的任务的开始时间文字。 */
    public String getTimeNoStart() {
        Date start = startTime();
        // Gives an empty string when there is no start time, even if the task has already started.
        return start == null ? "" : display(start);
    }

    // ---- 作答 ----

    @Override
    public boolean isSameTask(SElement element) {
        // Both tasks must exist. TextUtils.equals treats two null taskIds as equal, so they count
        // as the same task.
        return element != null && element.task != null && mElement.task != null
                && TextUtils.equals(element.task.taskId, mElement.task.taskId);
    }

    @Override
    public void updateAnswer(SElement element) {
        // Copies the answer and status references from the other element; the other fields stay as
        // they are.
        mElement.answer = element.answer;
        mElement.taskStatus = element.taskStatus;
    }

    /**
     * 记下学员的作答：任务标为完成。预览时不能提交。
     */
    protected void updateAnser(BaseActivity activity, SElmAnswer answer, FinishCallback callback) {
        // Preview mode reports false before touching the element, so nothing is recorded.
        if (mIsPreviewMode) {
            if (callback != null) {
                callback.onFinish(false);
            }
            return;
        }
        // The answer must not be null, since its taskStatus is read. This method only updates the
        // element in memory and makes no request.
        mElement.answer = answer;
        mElement.taskStatus = answer.taskStatus;
        if (callback != null) {
            callback.onFinish(true);
        }
    }

    /** 用系统播放器播放任务内容的视频；没有视频时返回 false。 */
    public void playVideo(BaseActivity activity, FinishCallback callback) {
        // The result goes to the callback: false when there is no video URL or no app can play it.
        boolean started = false;
        if (!TextUtils.isEmpty(mElement.videoUrl)) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(Uri.parse(mElement.videoUrl), "video/*");
            // resolveActivity checks that some app can handle the video URI; without this check
            // startActivity would throw ActivityNotFoundException.
            if (intent.resolveActivity(activity.getPackageManager()) != null) {
                activity.startActivity(intent);
                started = true;
            }
        }
        if (callback != null) {
            callback.onFinish(started);
        }
    }
}
