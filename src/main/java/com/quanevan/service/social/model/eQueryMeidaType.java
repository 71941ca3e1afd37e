/*
 * Eleven kinds of work that a media query can ask for.
 */
package com.quanevan.service.social.model;

/**
 * 查询的作品（媒体）类型
 */
public enum eQueryMeidaType {
    product,
    show,
    show_music,
    dubbing,
    story,
    solvent,
    dorredex,
    all,
    book,
    show_lesson_agc,
    examinationPaper
}
