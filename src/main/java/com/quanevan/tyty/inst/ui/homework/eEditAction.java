/*
 * A two-valued mode flag whose only values are eAdd and eEdit.
 */
package com.quanevan.tyty.inst.ui.homework;

/**
 * 编辑页打开时要做的事：新加一项，或修改已有的一项。
 */
public enum eEditAction {
    eAdd,
    eEdit
}
