package com.quanevan.tyty.common.customView.LoadingDialog;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.TextView;

import com.quanevan.tyty.common.R;

import progress.ProgressListener;
import task.TaskTracker;

/**
 * The loading box with the percent done as its message; hand {@link #getProgressListener()} to a
 * download and it follows it (from any thread).
 */
public class ShowPercentProgress extends LoadingDialog {

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final ProgressListener progressListener = (done, total) -> {
        if (total > 0) {
            int percent = (int) Math.min(100, done * 100 / total);
            mainHandler.post(() -> setPercent(percent));
        }
    };

    public ShowPercentProgress(Context context) {
        super(context);
    }

    /** Shows "percent%" as the message. */
    public void setPercent(int percent) {
        TextView message = findViewById(R.id.loading_dialog_message);
        if (message != null) {
            message.setText(percent + "%");
        }
    }

    public ProgressListener getProgressListener() {
        return progressListener;
    }

    /** The same percent display for an upload: follows the bytes sent of the file. */
    public TaskTracker getUploadListener() {
        return (key, offset, total) -> progressListener.onProgress(offset, total);
    }

    /** Readies the box for a new transfer: the message starts at 0%. */
    public void prepare() {
        setPercent(0);
    }
}
