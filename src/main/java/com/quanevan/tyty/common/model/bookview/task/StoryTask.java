/*
 * Base for tasks built around one lesson text. It loads the lesson through the lesson manager,
 * reports no exercise, dubbing or practice state by default, and submits a done answer when
 * learning ends. markDone and onFinish both skip tasks already done and set starGiven before they
 * submit, while resetGiveStar clears the flag for a new pass. Subclasses choose the show type and
 * which finishing call they expose.
 */
package com.quanevan.tyty.common.model.bookview.task;

import com.quanevan.common.UI.activity.BaseActivity;
import com.quanevan.service.common.model.eContentType;
import com.quanevan.service.common.model.eSCoreType;
import com.quanevan.service.media.model.SElmAnswer;
import com.quanevan.tyty.common.app.AppContext;
import com.quanevan.tyty.common.model.bookview.StoryContent;
import com.quanevan.tyty.common.model.bookview.eEvalutionType;
import com.quanevan.tyty.common.model.bookview.eLoadStoryType;
import com.quanevan.tyty.common.model.task.TaskElement;

import download.DownloadCallback;
import task.TaskTracker;

/**
 * 学一篇课文（听、读、录、看）的任务；学完时提交作答。
 */
public abstract class StoryTask extends BaseTaskElement {
    /** 这次完成是否已给过星 */
    private boolean starGiven;

    public StoryTask(TaskElement element) {
        super(element);
    }

    /** 下载任务的课文。 */
    @Override
    public void downloadStroy(boolean forceReDownload, eLoadStoryType loadStoryType, TaskTracker taskTracker, DownloadCallback<StoryContent> result) {
        // The lesson id comes from the task. Success is reported only when the load succeeded and
        // a lesson came back, and a non-null lesson is wrapped in StoryContent even when ok is
        // false.
        AppContext.lessonManager.loadLessonWithVersion(getLessonId(), 0, true, false, null, taskTracker,
                (ok, lesson) -> result.onResult(ok && lesson != null, lesson != null ? new StoryContent(lesson) : null));
    }

    @Override
    public boolean isExercised() {
        return false;
    }

    @Override
    public boolean isDubbinged() {
        return false;
    }

    @Override
    public boolean isPractised() {
        return false;
    }

    @Override
    public String getExamUrl() {
        // A task without task details gives a null exam URL here and a cycle of 0 below, instead
        // of failing.
        return mElement.task != null ? mElement.task.examUrl : null;
    }

    @Override
    public int getCycle() {
        return mElement.task != null ? mElement.task.cycle : 0;
    }

    /** 有有效的作答内容。 */
    public boolean isAnswerValid() {
        return mElement.isAnswerContentIdValid();
    }

    /** 开始新的一次完成：还没给星。 */
    public void resetGiveStar() {
        starGiven = false;
    }

    /** 标为完成（已完成的不再提交）。 */
    protected void markDone(BaseActivity activity, boolean done) {
        // Only a true done on a task not yet done submits anything. A false value is ignored
        // rather than undoing completion, and no callback is attached, so the result is not
        // reported.
        if (done && !isDone()) {
            starGiven = true;
            updateAnser(activity, SElmAnswer.createSimpleDone(getID()), null);
        }
    }

    /**
     * 学完课文时调用：needDone 时把任务标为完成，作答指向 answerContentId（无效时为 "0"）。
     * 录音、评分等参数来自学习页面，这里只记下作答。
     */
    public void onFinish(BaseActivity activity, String recordPath, String recordTimes, String score, String wordScores,
                         String showId, eSCoreType scoreType, boolean isDubbing, boolean autoSubmit,
                         eEvalutionType evaluationType, int star, String evaluationResult, String remark, boolean share,
                         String answerContentId, boolean hasAnswer, boolean needDone, String taskId,
                         eContentType answerContentType, String snapShotUrl) {
        // Returns without submitting when completion is not wanted or is already recorded, which
        // leaves starGiven unchanged.
        if (!needDone || isDone()) {
            return;
        }
        // The answer is keyed by the taskId argument, not by getID(). Content id and type are
        // attached only when hasAnswer is set, while the score string is always copied over.
        SElmAnswer answer = SElmAnswer.createSimpleDone(taskId);
        if (hasAnswer) {
            answer.contentId = answerContentId;
            answer.contentType = answerContentType;
        }
        answer.score = score;
        starGiven = true;
        updateAnser(activity, answer, null);
    }
}
