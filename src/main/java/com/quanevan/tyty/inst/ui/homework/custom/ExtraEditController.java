/*
 * A host implements both: isOperable reports a flag, onAddClick handles add taps.
 */
package com.quanevan.tyty.inst.ui.homework.custom;

/**
 * 宿主接管作品编辑页的“添加”按钮：决定操作区是否显示，并处理添加。
 */
public interface ExtraEditController {
    boolean isOperable();

    void onAddClick();
}
