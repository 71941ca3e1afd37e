/*
 * A two-constant enum; a field of this type may also be null.
 */
package com.quanevan.tyty.inst.ui.select.media.iListener;

/**
 * 选课时格子突出显示的内容：试卷或视频（null 为普通）。
 */
public enum eShowSelectType {
    eExam,
    eVideo
}
