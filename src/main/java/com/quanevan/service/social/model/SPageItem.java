/*
 * Describes one item on a content page. The two-argument constructor sets only the type and
 * location, so the thumbnail and text stay null and transcodeDone stays false until assigned.
 */
package com.quanevan.service.social.model;

import com.quanevan.service.media.model.eFileType;

import java.io.Serializable;

/**
 * 内容页上的一项：图片、音频、视频或文字。contentUrl 在上传前是本地路径；content 放文字项的 JSON。
 */
public class SPageItem implements Serializable {
    public eFileType fileType;
    public String contentUrl;
    public String thumbnailUrl;
    public String content;
    /** 服务端转码是否完成（视频项） */
    public boolean transcodeDone;

    public SPageItem() {
    }

    public SPageItem(eFileType fileType, String contentUrl) {
        this.fileType = fileType;
        this.contentUrl = contentUrl;
    }

    /**
     * Returns contentUrl unchanged, so before upload this is the local path rather than a remote
     * address.
     */
    public String getUrl() {
        return contentUrl;
    }

    public boolean isTranscodeDone() {
        return transcodeDone;
    }
}
