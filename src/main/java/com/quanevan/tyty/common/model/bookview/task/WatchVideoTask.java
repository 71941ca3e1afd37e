/*
 * A story task for watching a video that opens in play mode.
 */
package com.quanevan.tyty.common.model.bookview.task;

import com.quanevan.common.UI.activity.BaseActivity;
import com.quanevan.tyty.common.model.bookview.eBVShowType;
import com.quanevan.tyty.common.model.task.TaskElement;

/**
 * 看视频的任务；看完即完成。
 */
public class WatchVideoTask extends StoryTask {
    public WatchVideoTask(TaskElement element) {
        super(element);
    }

    @Override
    public eBVShowType defaultShowType() {
        return eBVShowType.Play;
    }

    /** 看完了：readed 时标为完成。 */
    public void setReaded(BaseActivity activity, boolean readed) {
        // Delegates to markDone, so a false readed leaves the task unchanged, and a task already
        // done is not submitted again.
        markDone(activity, readed);
    }
}
