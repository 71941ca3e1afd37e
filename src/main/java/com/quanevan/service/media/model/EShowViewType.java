/*
 * Single-value enum for a popup's placement beside its anchor; right is the only choice.
 */
package com.quanevan.service.media.model;

/**
 * 弹出框相对锚点显示的位置。
 */
public enum EShowViewType {
    right
}
