/*
 * Single entry, marking a remark screen as opened from a class.
 */
package com.quanevan.tyty.inst.ui.course.remark;

/**
 * 从哪里进的点评：课堂。
 */
public enum eRemarkFromType {
    fromClass
}
