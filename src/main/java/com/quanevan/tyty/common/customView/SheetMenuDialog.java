package com.quanevan.tyty.common.customView;

/**
 * 锚点旁弹出的选项菜单（与 SheetMenuHelper 的相同）。
 */
public class SheetMenuDialog {

    /** 与 SheetMenuHelper.SheetMenuBuilder 相同。 */
    public static class SheetMenuBuilder extends SheetMenuHelper.SheetMenuBuilder {
    }
}
