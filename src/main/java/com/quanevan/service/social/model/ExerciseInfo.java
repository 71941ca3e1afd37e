/*
 * One exercise set (test paper) as listed from the server. toSimpleLesson lets it be chosen as a
 * lesson in an assignment, in the same form as other lesson content.
 */
package com.quanevan.service.social.model;

import com.quanevan.service.common.model.eContentType;
import com.quanevan.service.media.model.SSimpleLesson;

import java.io.Serializable;

/**
 * 一套练习（试卷）
 */
public class ExerciseInfo implements Serializable {
    public String id;
    public String mediaId;
    public String title;
    public String snapshotUrl;
    public String examUrl;

    /** 作为一课选入作业 */
    public SSimpleLesson toSimpleLesson() {
        SSimpleLesson lesson = new SSimpleLesson();
        lesson.lessonId = id;
        lesson.mediaId = mediaId;
        lesson.title = title;
        lesson.snapshotUrl = snapshotUrl;
        lesson.examUrl = examUrl;
        // The content type is always set to test paper and hasExam to true, whatever the source,
        // so the lesson is treated as an exam.
        lesson.contentType = eContentType.ExaminationPaper;
        lesson.hasExam = true;
        return lesson;
    }
}
