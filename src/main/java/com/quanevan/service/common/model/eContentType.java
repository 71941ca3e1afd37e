/*
 * Enumerates content kinds with None first, at ordinal zero; MediaService passes a constant to
 * pick shows or sort coursewares.
 */
package com.quanevan.service.common.model;

/**
 * 内容类型
 */
public enum eContentType {
    None,
    EduBook,
    EduBookURL,
    EduLesson,
    EduShow,
    EduStory,
    Agc,
    AgcShow,
    Dubbing,
    Exam,
    ExaminationPaper,
    Lecture,
    CustomTask,
    CustomAnswer,
    SeriesCourseContent,
    SeriesCourseLecture,
    Solvent,
    TEACH_MATERIAL,
    WordPractice
}
