/*
 * Runs on the main handler after a successful download. It closes the loading dialog, then asks
 * ServiceHub.agc for the lesson's agc by content type and lesson id, with AgcLoadCallback
 * reporting the result.
 */
package com.quanevan.tyty.inst.ui.homework;

import com.quanevan.service.common.ServiceHub;
import com.quanevan.tyty.common.model.bookview.book.Lesson;

class LessonLoadRunnable implements Runnable {
    final LessonLoadCallback callback;
    final Lesson lesson;

    @Override
    public void run() {
        this.callback.progress.dismiss();
        ServiceHub.agc.getAgc(this.lesson.getContentType(), this.lesson.getLessonId(), new AgcLoadCallback(this));
    }

    LessonLoadRunnable(LessonLoadCallback lessonLoadCallback, Lesson lesson) {
        this.callback = lessonLoadCallback;
        this.lesson = lesson;
    }
}
