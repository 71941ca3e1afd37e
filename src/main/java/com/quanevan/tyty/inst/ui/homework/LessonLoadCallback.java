/*
 * Handles the end of a lesson download started by TodayTaskSubview.downloadLesson. On failure or a
 * null lesson, it dismisses the loading dialog and reports null. On success, it posts a
 * LessonLoadRunnable, which goes on to the agc lookup.
 */
package com.quanevan.tyty.inst.ui.homework;

import com.quanevan.tyty.common.app.AppConfig;
import com.quanevan.tyty.common.customView.LoadingDialog.BookLoadingProgress;
import com.quanevan.tyty.common.model.bookview.book.Lesson;

import callback.ResultCallback;

import download.DownloadCallback;

class LessonLoadCallback implements DownloadCallback<Lesson> {
    final TodayTaskSubview owner;
    final BookLoadingProgress progress;
    final ResultCallback resultCallback;

    @Override
    public void onResult(boolean loaded, Lesson lesson) {
        if (!loaded || lesson == null) {
            // Dismissing the dialog and calling back are posted to the main handler, so both run
            // on its thread.
            AppConfig.threads.mainHandler.post(() -> {
                progress.dismiss();
                if (resultCallback != null) {
                    resultCallback.onResult(null);
                }
            });
            return;
        }
        AppConfig.threads.mainHandler.post(new LessonLoadRunnable(this, lesson));
    }

    LessonLoadCallback(TodayTaskSubview todayTaskSubview, BookLoadingProgress bookLoadingProgress, ResultCallback resultCallback) {
        this.owner = todayTaskSubview;
        this.progress = bookLoadingProgress;
        this.resultCallback = resultCallback;
    }
}
