/*
 * One file of a local lesson, identified only by its URL; the no-argument constructor lets it be
 * deserialized.
 */
package com.quanevan.tyty.common.model.bookview.book;

import java.io.Serializable;

/**
 * 本地课文中的一个文件（图片、音频、视频），按地址下载到本地。
 */
public class LessonDBItem implements Serializable {
    public String fileUrl;

    public LessonDBItem() {
    }

    public LessonDBItem(String fileUrl) {
        this.fileUrl = fileUrl;
    }
}
