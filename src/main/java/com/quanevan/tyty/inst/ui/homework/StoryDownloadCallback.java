/*
 * Receives the result of a lesson download started before sharing a work. It always closes the
 * progress dialog. It then hands the first audio URL of the lesson, or null, to a string callback,
 * unless the owning activity is already finishing.
 */
package com.quanevan.tyty.inst.ui.homework;

import com.quanevan.service.media.model.AgcAudioItem;
import com.quanevan.tyty.common.customView.LoadingDialog.BookLoadingProgress;
import com.quanevan.tyty.common.model.bookview.book.Lesson;

import callback.ResultCallback;
import download.DownloadCallback;

/**
 * 分享作品前下载故事（课文）的结果：关掉进度框，把故事的第一段音频交给 callback；
 * 没下好或没有音频时交 null。
 */
class StoryDownloadCallback implements DownloadCallback<Lesson> {
    private final PreviewAndDoTaskActivity owner;
    private final BookLoadingProgress progress;
    private final ResultCallback<String> callback;

    StoryDownloadCallback(PreviewAndDoTaskActivity owner, BookLoadingProgress progress, ResultCallback<String> callback) {
        this.owner = owner;
        this.progress = progress;
        this.callback = callback;
    }

    @Override
    public void onResult(boolean success, Lesson lesson) {
        // The dialog is dismissed first and on every outcome, so a failed download never leaves it
        // on screen.
        progress.dismiss();
        String path = null;
        // Each check guards the next: a failed download, a null lesson, no audio flag, or a null
        // or empty audio list all leave the path as null.
        if (success && lesson != null && lesson.hasAudio() && lesson.getAgcAudioItems() != null && !lesson.getAgcAudioItems().isEmpty()) {
            // Only the first audio item is used. The list elements are cast to AgcAudioItem to
            // read audioUrl.
            path = ((AgcAudioItem) lesson.getAgcAudioItems().get(0)).audioUrl;
        }
        // The callback is skipped when the activity is finishing, so no result reaches a closing
        // screen. A null callback is also allowed.
        if (callback != null && !owner.isFinishing()) {
            callback.onResult(path);
        }
    }
}
