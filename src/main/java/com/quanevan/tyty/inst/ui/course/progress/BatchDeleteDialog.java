/*
 * Shows a confirmation dialog that states how many items are selected and, on confirm, hands
 * control to the caller's OnConfirmListener before closing. The count and listener are fixed at
 * construction and are only read once onCreate has built the content layout and the two buttons.
 */
package com.quanevan.tyty.inst.ui.course.progress;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.quanevan.common.UI.activity.BaseActivity;
import com.quanevan.tyty.inst.R;

import app.schedule.DialogActivityBase;

import resource.ResUtil;

import tracking.ClickTracker;

public class BatchDeleteDialog extends DialogActivityBase {

    /**
     * Inserted into the formatted count text in onCreate and never updated afterwards, so a
     * different count needs a new dialog.
     */
    private int selectedCount;
    private OnConfirmListener listener;

    public interface OnConfirmListener {
        void onConfirm();
    }

    public BatchDeleteDialog(BaseActivity activity, int count, OnConfirmListener listener) {
        super(activity);
        this.selectedCount = count;
        this.listener = listener;
    }

    @Override
    protected boolean isCancelable() {
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.dialog_lecture_batch_del);

        // 标题
        setDialogTitle(ResUtil.getString(R.string.button_s_chu));

        // 动态生成选中数量提示文本
        TextView tvCount = findContentView(R.id.tv_count);
        tvCount.setText(ResUtil.getFormattedString(R.string.description_course_selected_count, selectedCount));

        // 左下角按钮：取消
        setLeftButton(ResUtil.getString(R.string.button_q_xiao),
                v -> onCancelClick(v)
        );

        // 右下角按钮：确定
        setRightButton(ResUtil.getString(R.string.button_q_ding),
                v -> onConfirmClick(v));
        // Taps outside the dialog do not dismiss it, which leaves the two buttons as the way to
        // answer.
        setCancelOnTouchOutside(false);
    }

    private void onCancelClick(View v) {
        ClickTracker.onClick(v);
        dismiss();
    }

    private void onConfirmClick(View v) {
        ClickTracker.onClick(v);
        // Dismissal sits inside the null check, so with a null listener the confirm click is
        // tracked but the dialog stays open.
        if (listener != null) {
            listener.onConfirm();
            dismiss();
        }
    }
}
