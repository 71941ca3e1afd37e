package com.quanevan.tyty.common.model.bookview.task;

import com.quanevan.tyty.common.model.bookview.StoryContent;
import com.quanevan.tyty.common.model.bookview.eBVShowType;
import com.quanevan.tyty.common.model.bookview.eLoadStoryType;
import com.quanevan.tyty.common.model.task.TaskElement;

import download.DownloadCallback;
import task.TaskTracker;

/**
 * 做一份试卷的任务。
 */
public class PaperTask extends BaseTaskElement {
    public PaperTask(TaskElement element) {
        super(element);
    }

    /** 没有要下载的课文。 */
    @Override
    public void downloadStroy(boolean forceReDownload, eLoadStoryType loadStoryType, TaskTracker taskTracker, DownloadCallback<StoryContent> result) {
    }

    @Override
    public eBVShowType defaultShowType() {
        return eBVShowType.Exam;
    }

    @Override
    public boolean isExercised() {
        return isDone();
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

    @Override
    public int getCycle() {
        return mElement.task != null ? mElement.task.cycle : 0;
    }
}
