/*
 * Shows a one-button notice about a live lecture. show() creates and shows it in one step and
 * returns the dialog, so the caller can keep it and dismiss it later.
 */
package com.quanevan.tyty.inst.ui.course.liveNowDialog;

import android.os.Bundle;
import android.widget.TextView;

import com.quanevan.common.UI.activity.BaseActivity;
import com.quanevan.tyty.inst.R;

import app.schedule.DialogActivityBase;
import resources.ResourceUtil;

/**
 * 提示有一节直播课正在进行；点“知道了”关闭，再执行 onConfirm（可为 null）。
 */
public class LiveNowDialog extends DialogActivityBase {
    private final String message;
    private final Runnable onConfirm;

    /**
     * Private, so the dialog is only made through show().
     */
    private LiveNowDialog(BaseActivity activity, String message, Runnable onConfirm) {
        super(activity);
        this.message = message;
        this.onConfirm = onConfirm;
    }

    public static LiveNowDialog show(BaseActivity activity, String message, Runnable onConfirm) {
        LiveNowDialog dialog = new LiveNowDialog(activity, message, onConfirm);
        dialog.show();
        return dialog;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(ResourceUtil.getString(R.string.g1_live_now_title));
        TextView text = (TextView) setContentLayout(R.layout.area_g1_dialog_text);
        text.setText(message);
        setPositiveButton(ResourceUtil.getString(R.string.g1_live_now_ok), v -> {
            // Dismisses first and then runs onConfirm; with a null onConfirm the button only
            // closes the dialog.
            dismiss();
            if (onConfirm != null) {
                onConfirm.run();
            }
        });
    }
}
