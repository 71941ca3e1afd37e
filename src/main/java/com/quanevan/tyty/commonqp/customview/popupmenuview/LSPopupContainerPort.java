/*
 * Wraps a focusable PopupWindow around a content view of fixed width and wrap-content height, and
 * shows it under an anchor with right edges aligned; touches outside close it.
 */
package com.quanevan.tyty.commonqp.customview.popupmenuview;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

/**
 * 弹出框的外壳：把一个内容视图弹在锚点视图旁边，点外面就关闭。
 */
public class LSPopupContainerPort {
    /** 弹出的位置（相对锚点） */
    public enum eDirection {
        /** Below the anchor, right edges lined up. */
        eBottomRight
    }

    private final PopupWindow popupWindow;

    /** width in pixels. */
    public LSPopupContainerPort(Context context, View content, int width) {
        popupWindow = new PopupWindow(content, width, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setOutsideTouchable(true);
        // Color 0 is fully transparent, so only the content view is seen.
        popupWindow.setBackgroundDrawable(new ColorDrawable(0));
        // An 8 dp shadow, converted to pixels by screen density.
        popupWindow.setElevation(8 * context.getResources().getDisplayMetrics().density);
    }

    public void show(View anchor, eDirection direction) {
        switch (direction) {
            case eBottomRight:
            default:
                // An x offset of anchor width minus popup width lines up the right edges; an
                // anchor of 100 px and a popup of 300 px give an offset of -200.
                popupWindow.showAsDropDown(anchor, anchor.getWidth() - popupWindow.getWidth(), 0);
                break;
        }
    }

    public void dismiss() {
        popupWindow.dismiss();
    }
}
