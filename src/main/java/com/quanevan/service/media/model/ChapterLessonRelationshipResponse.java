/*
 * Plain response model, extending ServiceResponse, that maps each chapter id to its lesson
 * entries. Every LessonBean carries a page count and one boolean per kind of material, all as
 * public fields with no behaviour.
 */
package com.quanevan.service.media.model;

import com.quanevan.service.common.ServiceResponse;

import java.util.List;

public class ChapterLessonRelationshipResponse extends ServiceResponse {


    public List<ChapterLessonRelationship> chapterLessonRelationship;

    public static class ChapterLessonRelationship {

        public String chapterId;
        public List<LessonBean> lesson;
    }

    public static class LessonBean {

        public String lessonId;

        public int pageCount;
        public boolean hasDubbing;
        public boolean hasVideo;
        public boolean hasPhoto;
        public boolean hasAudio;
        public boolean hasExam;
        public boolean hasOffice;
        public boolean hasLink;
    }
}
