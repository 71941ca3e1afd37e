/*
 * Handles the reply to a request for a book's lessons. It always closes the loading dialog first.
 * When the reply holds one lesson, that lesson goes through the owner's onLessonIndexSelected
 * check. On success the lesson is stored in the owner's Parameter before the caller's callback
 * hears the result.
 */
package com.quanevan.tyty.inst.ui.select.media;

import com.quanevan.service.common.ResponseCallback;
import com.quanevan.service.media.model.LessonResponse;
import com.quanevan.service.media.model.SLesson;
import com.quanevan.tyty.common.customView.LoadingDialog.LoadingDialog;

import selection.SelectArgs;

import callback.FinishCallback;

class LessonFetchCallback implements ResponseCallback<LessonResponse> {
    final SelectLessonsAddToPlayerlist owner;
    final LoadingDialog dialog;
    final SelectArgs args;
    final FinishCallback callback;

    LessonFetchCallback(SelectLessonsAddToPlayerlist owner, LoadingDialog dialog, SelectArgs args, FinishCallback callback) {
        this.owner = owner;
        this.dialog = dialog;
        this.args = args;
        this.callback = callback;
    }

    @Override
    public void onResponse(LessonResponse response, Exception exception) {
        // Dismissed before anything else, so the dialog closes on every reply, including errors
        // and empty lists.
        dialog.dismiss();
        // Only a reply with exactly one lesson goes on; any other reply ends here and reports
        // failure to callback.
        if (response != null && response.lessons != null && 1 == response.lessons.size()) {
            owner.onLessonIndexSelected(response.lessons.get(0), 0, new FinishCallback() {
                @Override
                public void onFinish(boolean success) {
                    if (success) {
                        SLesson lesson = response.lessons.get(0);
                        // Keyed by lessonId, so a lesson that is already in the owner's selection
                        // is replaced rather than added twice.
                        SelectLessonsAddToPlayerlist.getParameter(owner).mLessons.put(lesson.lessonId, lesson);
                    }
                    callback.onFinish(success);
                }
            });
        } else if (callback != null) {
            callback.onFinish(false);
        }
    }
}
