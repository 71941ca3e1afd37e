/*
 * Serializable page of a lesson: its index, image and point-read areas. The nested PageContent
 * keeps two image addresses, and getDownLoadUrl returns the processed one when it is set and the
 * plain one otherwise.
 */
package com.quanevan.service.media.model;

import android.text.TextUtils;

import java.io.Serializable;

/**
 * 课文中的一页：页面图片和这一页的点读区域。
 */
public class SLessonAssets implements Serializable {
    /** 页码，从 "0" 开始 */
    public String contentIndex;
    public PageContent content;
    public SPagePointRead pointRead;

    public String getContentIndex() {
        return contentIndex;
    }

    public PageContent getContentUtil() {
        return content;
    }

    public SPagePointRead getPointRead() {
        return pointRead;
    }

    /**
     * 页面图片：服务器上的地址，以及按显示尺寸处理过的 OSS 地址（下载时优先用它）。
     */
    public static class PageContent implements Serializable {
        public String photoUrl;
        /**
         * Has no getter; only getDownLoadUrl reads it.
         */
        private String ossPhotoUrl;

        public String getPhotoUrl() {
            return photoUrl;
        }

        public void setOssPhotoUrl(String ossPhotoUrl) {
            this.ossPhotoUrl = ossPhotoUrl;
        }

        public String getDownLoadUrl() {
            // Example: with ossPhotoUrl null or "" the result is photoUrl; with both set,
            // ossPhotoUrl wins.
            return !TextUtils.isEmpty(ossPhotoUrl) ? ossPhotoUrl : photoUrl;
        }
    }
}
