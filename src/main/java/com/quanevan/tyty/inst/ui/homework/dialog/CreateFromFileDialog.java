/*
 * Shows a two-row list dialog and passes the tapped row's index to the listener; 0 and 1 follow
 * the order of the items array. The cancel button only closes the dialog, and the listener is not
 * called.
 */
package com.quanevan.tyty.inst.ui.homework.dialog;

import android.app.AlertDialog;

import com.quanevan.common.UI.activity.BaseActivity;
import com.quanevan.tyty.inst.R;

import resources.ResourceUtil;

/**
 * 布置作业的方式：0 从头新建，1 使用模板。选中的序号交给监听者。
 */
public class CreateFromFileDialog {

    /** 选了第几项 */
    public interface OnItemSelectedListener {
        void onItemSelected(int index);
    }

    private final BaseActivity activity;
    private OnItemSelectedListener listener;

    public CreateFromFileDialog(BaseActivity activity) {
        this.activity = activity;
    }

    public void setOnItemSelected(OnItemSelectedListener listener) {
        this.listener = listener;
    }

    public void show() {
        String[] items = {ResourceUtil.getString(R.string.g1_create_new), ResourceUtil.getString(R.string.g1_create_from_template)};
        new AlertDialog.Builder(activity)
                .setItems(items, (dialog, which) -> {
                    // The listener is read when the row is tapped, so one set after show() is
                    // still used.
                    if (listener != null) listener.onItemSelected(which);
                })
                .setNegativeButton(ResourceUtil.getString(R.string.button_q_xiao), null)
                .show();
    }
}
