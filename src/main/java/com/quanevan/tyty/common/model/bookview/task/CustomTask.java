/*
 * Custom task where the learner submits work as the teacher asked. It downloads nothing and has no
 * default show type, and all three completion checks return false. Whether work was submitted is
 * read from the element's answer content id. The two-argument constructor also sets preview mode,
 * which blocks updateAnser.
 */
package com.quanevan.tyty.common.model.bookview.task;

import com.quanevan.tyty.common.model.bookview.StoryContent;
import com.quanevan.tyty.common.model.bookview.eBVShowType;
import com.quanevan.tyty.common.model.bookview.eLoadStoryType;
import com.quanevan.tyty.common.model.task.TaskElement;

import download.DownloadCallback;
import task.TaskTracker;

/**
 * 自定义任务：学员按老师的要求提交作品。
 */
public class CustomTask extends BaseTaskElement {
    public CustomTask(TaskElement element) {
        super(element);
    }

    /** 单独打开（如查看任务说明）时用；previewMode 时不能提交。 */
    public CustomTask(TaskElement element, boolean previewMode) {
        super(element);
        // Sets the inherited preview flag, so updateAnser reports false and records nothing.
        mIsPreviewMode = previewMode;
    }

    /** 没有要下载的课文。 */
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
        return mElement.task != null ? mElement.task.examUrl : null;
    }

    /** 学员已提交了作品。 */
    public boolean isAnswerValid() {
        // Depends only on the element's answer content id, not on task status.
        return mElement.isAnswerContentIdValid();
    }

    @Override
    public int getCycle() {
        // Returns 0 when there is no task.
        return mElement.task != null ? mElement.task.cycle : 0;
    }
}
