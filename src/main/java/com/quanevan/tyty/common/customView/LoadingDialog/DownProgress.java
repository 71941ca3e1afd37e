package com.quanevan.tyty.common.customView.LoadingDialog;

import android.content.Context;
import android.widget.TextView;

import com.quanevan.tyty.common.R;

import task.TaskTracker;

/**
 * The loading box of a download: the same centred box as LoadingDialog, whose text turns into the
 * percentage done while the download reports its progress (from any thread).
 */
public class DownProgress extends LoadingDialog {

    private final TaskTracker taskTracker = (key, offset, total) -> showProgress(offset, total);

    public DownProgress(Context context) {
        super(context);
    }

    /** Reports a download's bytes into this box. */
    public TaskTracker getTaskTracker() {
        return taskTracker;
    }

    /** done of total bytes; nothing changes while total is not known. */
    public void showProgress(long done, long total) {
        if (total <= 0) {
            return;
        }
        final int percent = (int) Math.min(100, Math.max(0, done * 100 / total));
        final TextView message = findViewById(R.id.loading_dialog_message);
        if (message != null) {
            message.post(() -> message.setText(percent + "%"));
        }
    }
}
