/*
 * Hands the view's expanded or collapsed state straight on to MenuArrows.setExpanded, adding
 * nothing of its own.
 */
package com.quanevan.tyty.inst.Utils;

import android.view.View;

/**
 * 下拉菜单按钮的展开状态，同 MenuArrows。
 */
public class ViewStateHelper {
    public static void setExpanded(boolean expanded, View view) {
        MenuArrows.setExpanded(expanded, view);
    }
}
