/*
 * A story task whose answer is the learner's recording. Dubbing tasks open in video dubbing mode
 * and other recordings open in play mode, and only dubbing tasks with a recording count as dubbed.
 */
package com.quanevan.tyty.common.model.bookview.task;

import com.quanevan.service.media.model.eTaskType;
import com.quanevan.tyty.common.model.bookview.eBVShowType;
import com.quanevan.tyty.common.model.task.TaskElement;

/**
 * 录音（跟读）或视频配音的任务；作答是学员的录音作品。
 */
public class RecordTask extends StoryTask {
    public RecordTask(TaskElement element) {
        super(element);
    }

    @Override
    public eBVShowType defaultShowType() {
        return getTaskType() == eTaskType.dubbing ? eBVShowType.VideoDubbing : eBVShowType.Play;
    }

    @Override
    public boolean isDubbinged() {
        // Returns true only for dubbing tasks that already have valid answer content. A plain
        // record task with a recording still returns false.
        return getTaskType() == eTaskType.dubbing && hasRecord();
    }

    /** 已有学员的录音作品。 */
    public boolean hasRecord() {
        return isAnswerValid();
    }
}
