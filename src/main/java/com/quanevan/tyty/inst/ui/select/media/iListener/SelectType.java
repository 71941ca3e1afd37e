/*
 * A single-constant enum of lesson-choosing modes, holding only Def.
 */
package com.quanevan.tyty.inst.ui.select.media.iListener;

/**
 * 选课的方式：Def 是直接选整课。
 */
public enum SelectType {
    Def
}
