/*
 * Keeps at most one loading dialog, shown over whichever activity the router reports in front.
 * show() keeps a dialog already showing on that activity and replaces one left on another, and
 * dismiss() drops the reference so the next show() builds a new dialog.
 */
package com.quanevan.tyty.common.app;

import android.app.Activity;

import com.quanevan.tyty.common.customView.LoadingDialog.LoadingDialog;

/**
 * The app's shared loading indicator: shown over the screen in front, whichever it is.
 */
public class LoadingIndicator {
    private LoadingDialog dialog;

    public void show() {
        Activity activity = AppContext.app.router.getCurrentActivity();
        if (activity == null || activity.isFinishing()) {
            return;
        }
        if (dialog != null && dialog.isShowing()) {
            if (dialog.getOwnerActivity() == activity) {
                return;
            }
            dismiss();
        }
        dialog = new LoadingDialog(activity);
        dialog.setOwnerActivity(activity);
        dialog.show();
    }

    public void dismiss() {
        if (dialog != null) {
            Activity owner = dialog.getOwnerActivity();
            // A dialog whose activity is finishing is not dismissed here, but the reference is
            // still cleared.
            if (dialog.isShowing() && (owner == null || !owner.isFinishing())) {
                dialog.dismiss();
            }
            dialog = null;
        }
    }
}
