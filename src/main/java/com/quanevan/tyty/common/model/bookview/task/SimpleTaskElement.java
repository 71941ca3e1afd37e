/*
 * Models a task the learner finishes just by marking it done, with no story download or scoring;
 * the BaseTaskElement hooks return nothing or fixed values. It exposes the element's content id
 * and a BookTaskParameter built from the element and the preview flag. submitDone sends a
 * simple-done answer through BaseTaskElement.updateAnser.
 */
package com.quanevan.tyty.common.model.bookview.task;

import app.common.ToastUtils;

import com.quanevan.common.UI.activity.BaseActivity;
import com.quanevan.service.media.model.SElmAnswer;
import com.quanevan.tyty.common.R;
import com.quanevan.tyty.common.model.bookview.BookTaskParameter;
import com.quanevan.tyty.common.model.bookview.StoryContent;
import com.quanevan.tyty.common.model.bookview.eBVShowType;
import com.quanevan.tyty.common.model.bookview.eLoadStoryType;
import com.quanevan.tyty.common.model.task.TaskElement;

import callback.FinishCallback;
import download.DownloadCallback;
import task.TaskTracker;
import resources.ResourceUtil;

public class SimpleTaskElement extends BaseTaskElement {

    public SimpleTaskElement(TaskElement model) {
        super(model);
    }

    /**
     * Does nothing, and the result callback is never called.
     */
    @Override
    public void downloadStroy(boolean forceReDownload, eLoadStoryType loadStoryType, TaskTracker taskTracker, DownloadCallback<StoryContent> result) {

    }

    @Override
    public eBVShowType defaultShowType() {
        return null;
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
        return null;
    }

    @Override
    public int getCycle() {
        return 0;
    }

    public String getContentId() {
        return mElement.contentId;
    }

    public BookTaskParameter getTaskParameter() {
        // A new parameter object is built on every call.
        BookTaskParameter bookTaskParameter = new BookTaskParameter(mElement, mIsPreviewMode);
        return bookTaskParameter;
    }

    public void submitDone(BaseActivity activity, FinishCallback result) {
        // An already done task reports success to result without contacting the server.
        if (isDone()) {
            result.onFinish(true);
            return;
        }

        // The done check comes first, so a task already done still reports true in preview mode.
        if (mIsPreviewMode) {
            ToastUtils.show(activity, ResourceUtil.getString(R.string.message_tst_can_not_be_submitted_in_preview_mode));
            result.onFinish(false);
            return;
        }

        // The answer carries only the task id, and result is handed on to updateAnser to report
        // the outcome.
        super.updateAnser(activity, SElmAnswer.createSimpleDone(mElement.task.taskId), result);
    }
}
