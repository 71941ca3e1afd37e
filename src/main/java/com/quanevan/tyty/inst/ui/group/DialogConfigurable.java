package com.quanevan.tyty.inst.ui.group;

/**
 * 一个可以配置的编辑弹框：能否取消、宽度（设计稿像素），以及提交时回调谁。
 */
public interface DialogConfigurable<T> {
    boolean isCancelable();

    int getDialogWidth();

    void setCallback(EditCallback<T> callback);
}
