/*
 * Plain mutable record of one usage entry holding media and lesson ids, titles, covers, media
 * URLs, an open type and boolean content flags. It has only public fields and no methods, extends
 * nothing, and keeps modifyDate as a string.
 */
package com.quanevan.service.social.model;

import com.quanevan.service.common.model.eContentType;

public class SUserUsageRecord {

    public String mediaId;

    public String lessonId;

    public String lessonTitle;

    public String paidBookType;
    public int lessonCount;

    public String chapterIndex;

    public String lessonIndex;

    public eContentType contentType;

    public String lessonCover;
    public String mediaCover;

    public String mediaTitle;

    public String audioUrl;

    public String videoUrl;

    /**
     * opentype
     */
    public eOpenType openType;

    public String modifyDate;
    public boolean hasAudio;
    public boolean hasPhoto;
    public boolean hasVideo;
    public boolean hasDubbing;
    public boolean hasOffice;
    public boolean hasExam;
    public boolean hasText;
    public boolean active;
}
