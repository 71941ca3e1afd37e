/*
 * Practice task that opens in Play mode and counts as practised when the inherited isAnswerValid
 * check passes.
 */
package com.quanevan.tyty.common.model.bookview.task;

import com.quanevan.tyty.common.model.bookview.eBVShowType;
import com.quanevan.tyty.common.model.task.TaskElement;

/**
 * 练习任务：学员照着素材创作一个作品，作答是这个作品。
 */
public class BVStoryPractiseTask extends StoryTask {
    public BVStoryPractiseTask(TaskElement element) {
        super(element);
    }

    @Override
    public eBVShowType defaultShowType() {
        return eBVShowType.Play;
    }

    @Override
    public boolean isPractised() {
        // Practised depends only on the answer, not on task status or isDone.
        return isAnswerValid();
    }
}
