/*
 * Remark filter for lectures: unevaluated students only, or all students.
 */
package com.quanevan.service.social.model.course;

/**
 * 课节点评状态
 */
public enum eRemarkType {
    unevaluate,
    /** 全部学员（有没有点评都算） */
    all
}
