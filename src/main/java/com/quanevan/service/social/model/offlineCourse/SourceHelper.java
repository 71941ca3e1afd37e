/*
 * Source content behind a lecture: the content id and type, plus a nested Lesson with lock and
 * activation flags, paidBookType and srcCode. The outer fields are read through getters, while
 * Lesson exposes its fields publicly.
 */
package com.quanevan.service.social.model.offlineCourse;

import com.quanevan.service.common.model.eContentType;

import java.io.Serializable;

/**
 * 课节的来源内容
 */
public class SourceHelper implements Serializable {
    private String contentId;
    private eContentType contentType;
    private Lesson lesson;

    public String getContentId() {
        return contentId;
    }

    public eContentType getContentType() {
        return contentType;
    }

    public Lesson getLesson() {
        return lesson;
    }

    /**
     * 来源课节的锁定与激活信息
     */
    public static class Lesson implements Serializable {
        public boolean isLock;
        public boolean isActive;
        public String paidBookType;
        public String srcCode;
    }
}
