/*
 * Describes one media attachment of a remark; cancelUpload is transient, so it is lost whenever
 * the object is serialized.
 */
package com.quanevan.service.social.model.course;

import java.io.Serializable;

/**
 * 点评中附带的一项媒体：图片、视频或音频
 */
public class MediaItem implements Serializable {
    public String id;
    public String mediaUrl;
    public String thumbnailUrl;
    /** "image"、"video" 或 "audio" */
    public String fileType;
    /** 不随点评上传，只在本地使用 */
    public transient boolean cancelUpload;

    public MediaItem(String id, String mediaUrl, String fileType) {
        // Passes a null thumbnail, so every instance is built through the four-argument
        // constructor.
        this(id, mediaUrl, null, fileType);
    }

    public MediaItem(String id, String mediaUrl, String thumbnailUrl, String fileType) {
        this.id = id;
        this.mediaUrl = mediaUrl;
        this.thumbnailUrl = thumbnailUrl;
        this.fileType = fileType;
    }
}
