/*
 * Lets edit screens ask whether the work can still be changed.
 */
package com.quanevan.tyty.inst.ui.homework.custom.agc;

/**
 * 作品编辑页是否可以编辑（不可编辑时隐藏操作区）。
 */
public interface iEditAgcController {
    boolean isEditable();
}
