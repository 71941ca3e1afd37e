/*
 * Restricts the characters the dialog's text field accepts. It finds the first EditText in the
 * window's view tree and gives it the key listener.
 */
package com.quanevan.tyty.common.customView;

import android.content.Context;
import android.text.method.KeyListener;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

/**
 * 输入数字（如序号）的对话框：标题、输入框（起始文字和提示）、取消/确定；确定时把输入交给回调。
 */
public class NumberInputDialog extends InputDialog {

    public NumberInputDialog(Context context, String title, String content, String hint, Callback callback) {
        super(context, title, content, hint, callback);
    }

    /** 输入框能输入的字符，如 DigitsKeyListener.getInstance("0123456789")。 */
    public void setKeyListener(KeyListener keyListener) {
        // Works only once the window and its content view exist. With no window, or no EditText in
        // the tree, the call does nothing.
        EditText input = findEditText(getWindow() != null ? getWindow().getDecorView() : null);
        if (input != null) {
            input.setKeyListener(keyListener);
        }
    }

    /**
     * Depth-first, children in order: the first EditText met is returned, so a layout with several
     * fields gets the listener only on the earliest one.
     */
    private static EditText findEditText(View view) {
        if (view instanceof EditText) {
            return (EditText) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                EditText found = findEditText(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
