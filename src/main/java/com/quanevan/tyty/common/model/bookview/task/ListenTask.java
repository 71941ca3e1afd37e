/*
 * A story task for listening to a text. It differs from StoryTask only in that it opens in listen
 * mode.
 */
package com.quanevan.tyty.common.model.bookview.task;

import com.quanevan.tyty.common.model.bookview.eBVShowType;
import com.quanevan.tyty.common.model.task.TaskElement;

/**
 * 听课文的任务。
 */
public class ListenTask extends StoryTask {
    public ListenTask(TaskElement element) {
        super(element);
    }

    @Override
    public eBVShowType defaultShowType() {
        return eBVShowType.Listen;
    }
}
