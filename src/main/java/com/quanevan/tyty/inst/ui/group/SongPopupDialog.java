/*
 * Dialog with no title and a transparent background whose window has its top-left corner at (x, y)
 * and is sized width by height, showing the given layout; a touch outside closes it.
 */
package com.quanevan.tyty.inst.ui.group;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;

/**
 * 贴在一个格子旁边的小弹框：左上角放在窗口坐标 (x, y)，大小给定，内容是一个布局。
 */
public class SongPopupDialog extends Dialog {

    public SongPopupDialog(Context context, int layoutId, int x, int y, int width, int height) {
        super(context);
        // Must come before setContentView, since Android rejects window features once content is
        // set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(layoutId);
        setCanceledOnTouchOutside(true);
        Window window = getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.gravity = Gravity.START | Gravity.TOP;
            lp.x = x;
            lp.y = y;
            lp.width = width;
            lp.height = height;
            window.setAttributes(lp);
        }
    }
}
