/*
 * Adds nothing to InputDialog; it passes title, starting text, hint and callback through
 * unchanged.
 */
package com.quanevan.tyty.common.customView;

import android.content.Context;

/**
 * 输入昵称（或搜索用户昵称）的对话框：标题、输入框（起始文字和提示）、取消/确定；确定时把文字交给回调。
 */
public class NicknameInputDialog extends InputDialog {

    public NicknameInputDialog(Context context, String title, String content, String hint, Callback callback) {
        super(context, title, content, hint, callback);
    }
}
