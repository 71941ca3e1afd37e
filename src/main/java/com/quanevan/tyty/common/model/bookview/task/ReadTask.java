/*
 * A story task for reading that opens in play mode. Finishing it marks it done through
 * StoryTask.markDone.
 */
package com.quanevan.tyty.common.model.bookview.task;

import com.quanevan.common.UI.activity.BaseActivity;
import com.quanevan.tyty.common.model.bookview.eBVShowType;
import com.quanevan.tyty.common.model.task.TaskElement;

/**
 * 读课文的任务；读完（或看完有图的页面）即完成。
 */
public class ReadTask extends StoryTask {
    public ReadTask(TaskElement element) {
        super(element);
    }

    @Override
    public eBVShowType defaultShowType() {
        return eBVShowType.Play;
    }

    /** 读完了：done 时标为完成。 */
    public void finishReading(BaseActivity activity, boolean done) {
        // markDone ignores done == false and tasks already done, so repeated calls submit only
        // while the task is still unfinished.
        markDone(activity, done);
    }

    public void markRead(BaseActivity activity, boolean done) {
        // Has the same effect as finishReading. Both paths end in markDone.
        finishReading(activity, done);
    }
}
