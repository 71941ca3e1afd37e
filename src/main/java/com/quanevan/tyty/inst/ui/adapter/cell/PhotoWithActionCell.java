/*
 * Holds only the enum of corner actions a photo cell offers.
 */
package com.quanevan.tyty.inst.ui.adapter.cell;

/**
 * 带操作角标的照片格子。
 */
public class PhotoWithActionCell {

    /** 格子上显示的操作：无、删除、添加。 */
    public enum eActionType {
        none,
        delete,
        add
    }
}
