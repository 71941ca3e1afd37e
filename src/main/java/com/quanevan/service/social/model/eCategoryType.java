/*
 * Three category kinds, for music, courseware and exams.
 */
package com.quanevan.service.social.model;

/**
 * 分类的种类
 */
public enum eCategoryType {
    music_inst_all,
    courseware_inst_all,
    exam_inst
}
