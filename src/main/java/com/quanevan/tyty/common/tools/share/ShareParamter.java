package com.quanevan.tyty.common.tools.share;

import com.quanevan.service.common.model.eContentType;

import java.io.Serializable;

/**
 * One content item to share: its id, title and type.
 */
public class ShareParamter implements Serializable {
    public String contentId;
    public String title;
    public eContentType contentType;

    public ShareParamter(String contentId, String title, eContentType contentType) {
        this.contentId = contentId;
        this.title = title;
        this.contentType = contentType;
    }
}
