/*
 * A story task for a lecture. It opens in play mode and is completed by submitting a simple done
 * answer for its own id.
 */
package com.quanevan.tyty.common.model.bookview.task;

import com.quanevan.common.UI.activity.BaseActivity;
import com.quanevan.service.media.model.SElmAnswer;
import com.quanevan.tyty.common.model.bookview.eBVShowType;
import com.quanevan.tyty.common.model.task.TaskElement;

import callback.FinishCallback;

/**
 * 上一节课（课程讲座）的任务；上完即完成。
 */
public class LectureTask extends StoryTask {
    public LectureTask(TaskElement element) {
        super(element);
    }

    @Override
    public eBVShowType defaultShowType() {
        return eBVShowType.Play;
    }

    /** 课上完了：标为完成，结果交给 callback。 */
    public void setLectureDone(BaseActivity activity, FinishCallback callback) {
        // A lecture already done reports success at once, so no second answer is submitted.
        // Otherwise the callback goes to updateAnser, which delivers the result.
        if (isDone()) {
            callback.onFinish(true);
            return;
        }
        updateAnser(activity, SElmAnswer.createSimpleDone(getID()), callback);
    }
}
