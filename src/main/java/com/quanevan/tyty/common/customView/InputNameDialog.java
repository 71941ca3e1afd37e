/*
 * Specializes InputDialog for entering a work's name. The two setters return this dialog's own
 * type so calls can be chained, and setEmptyHint goes through setRequired.
 */
package com.quanevan.tyty.common.customView;

import android.content.Context;

/**
 * 输入作品名称的对话框：标题、输入框（当前名称和提示）、取消/确定；名称不能为空。
 */
public class InputNameDialog extends InputDialog {

    public InputNameDialog(Context context, String title, String content, String hint, Callback callback) {
        super(context, title, content, hint, callback);
    }

    @Override
    public InputNameDialog setMaxLength(int maxLength) {
        super.setMaxLength(maxLength);
        return this;
    }

    /** 名称为空时不能确定，并显示 message。 */
    public InputNameDialog setEmptyHint(String message) {
        setRequired(true, message);
        return this;
    }
}
