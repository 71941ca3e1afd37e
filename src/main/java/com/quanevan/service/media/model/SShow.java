/*
 * Serializable summary of one show; the copy constructor copies its five fields, so an
 * SShowDetails can be reduced to a plain SShow without its items.
 */
package com.quanevan.service.media.model;

import com.quanevan.service.common.model.eContentType;

import java.io.Serializable;

/**
 * 一个作品（配音、朗读作品等）。
 */
public class SShow implements Serializable {
    public String id;
    public String title;
    public String lessonId;
    public eContentType contentType;
    public String date;

    public SShow() {
    }

    /** 取作品详情中的作品信息。 */
    public SShow(SShow other) {
        // Throws NullPointerException when other is null.
        id = other.id;
        title = other.title;
        lessonId = other.lessonId;
        contentType = other.contentType;
        date = other.date;
    }
}
