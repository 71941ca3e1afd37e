/*
 * Passes title, starting text, hint and callback to InputDialog unchanged and adds no behavior of
 * its own.
 */
package com.quanevan.tyty.common.customView;

import android.content.Context;

/**
 * 输入一行文字的对话框（如搜索课本名）：标题、输入框（起始文字和提示）、取消/确定；确定时把文字交给回调。
 */
public class TextInputDialog extends InputDialog {

    public TextInputDialog(Context context, String title, String content, String hint, Callback callback) {
        super(context, title, content, hint, callback);
    }
}
