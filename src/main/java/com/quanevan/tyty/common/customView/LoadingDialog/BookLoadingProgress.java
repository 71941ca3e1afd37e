package com.quanevan.tyty.common.customView.LoadingDialog;

import android.content.Context;

import progress.ProgressListener;

/**
 * The loading box shown while a book (a lesson or story and its files) downloads; it shows the
 * percentage done.
 */
public class BookLoadingProgress extends DownProgress {

    private final ProgressListener progressListener = this::showProgress;

    public BookLoadingProgress(Context context) {
        super(context);
    }

    /** Reports the book download's bytes into this box. */
    public ProgressListener getProgressListener() {
        return progressListener;
    }

    public ProgressListener getListener() {
        return getProgressListener();
    }
}
