/*
 * Adds nothing of its own to InputDialog; the constructor passes title, content, hint and callback
 * straight to it unchanged.
 */
package com.quanevan.tyty.common.customView;

import android.content.Context;

/**
 * 输入搜索关键字的对话框：标题、输入框（起始文字和提示）、取消/确定；确定时把文字交给回调。
 */
public class SearchInputDialog extends InputDialog {

    public SearchInputDialog(Context context, String title, String content, String hint, Callback callback) {
        super(context, title, content, hint, callback);
    }
}
