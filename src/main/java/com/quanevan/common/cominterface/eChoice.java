/*
 * Ordinals are ok 0 and cancel 1.
 */
package com.quanevan.common.cominterface;

/**
 * 选择对话框的结果：确定或取消。
 */
public enum eChoice {
    ok,
    cancel
}
