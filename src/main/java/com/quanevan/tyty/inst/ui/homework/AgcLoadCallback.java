/*
 * Takes the agc lookup result for a downloaded lesson and reports exactly one value through the
 * original ResultCallback. The value is the first agc audio item's audioUrl when the lesson has
 * audio items and the response succeeded with agcType music_score; otherwise it is null.
 */
package com.quanevan.tyty.inst.ui.homework;

import com.quanevan.service.common.ResponseCallback;
import com.quanevan.service.media.model.AgcAudioItem;
import com.quanevan.service.social.model.AgcResponse;
import com.quanevan.service.social.model.eAgcType;

class AgcLoadCallback implements ResponseCallback<AgcResponse> {
    /**
     * Gives access to the lesson and to the ResultCallback held by the LessonLoadCallback that
     * created the runnable.
     */
    final LessonLoadRunnable runnable;

    @Override
    public void onResponse(AgcResponse response, Exception e) {
        // A lesson without audio skips both inner branches and reaches the null report at the end.
        if (runnable.lesson.hasAudio()) {
            if (runnable.lesson.getAgcAudioItems().size() > 0) {
                if (runnable.callback.resultCallback != null) {
                    // A failed call, a null response or content, or any agcType other than
                    // music_score all yield null instead of the URL.
                    if (e == null && response != null && response.content != null && response.content.agcType == eAgcType.music_score) {
                        runnable.callback.resultCallback.onResult(((AgcAudioItem) runnable.lesson.getAgcAudioItems().get(0)).audioUrl);
                    } else {
                        runnable.callback.resultCallback.onResult(null);
                    }
                    return;
                }
            } else {
                if (runnable.callback.resultCallback != null) {
                    runnable.callback.resultCallback.onResult(null);
                }
                return;
            }
        }
        if (runnable.callback.resultCallback != null) {
            runnable.callback.resultCallback.onResult(null);
        }
    }

    AgcLoadCallback(LessonLoadRunnable lessonLoadRunnable) {
        this.runnable = lessonLoadRunnable;
    }
}
