/*
 * Video of original content. getUrl gives the address to play: the uploaded URL when there is one,
 * or else the local path recorded before upload.
 */
package com.quanevan.service.social.model;

import android.text.TextUtils;

import java.io.Serializable;

/**
 * 原创内容的视频。上传前只有本地路径，上传后有 videoUrl。
 */
public class SAgcVideo implements Serializable {
    public String videoUrl;
    public String localPath;
    public String thumbnailUrl;
    /** 服务端转码是否完成 */
    public boolean transcodeDone;

    /** 可播放的地址：有上传地址用上传地址，否则用本地路径 */
    public String getUrl() {
        // An empty string counts as missing, so videoUrl "" with localPath "/a.mp4" gives
        // "/a.mp4". When both are missing it returns localPath, which may be null.
        return TextUtils.isEmpty(videoUrl) ? localPath : videoUrl;
    }

    public boolean isTranscodeDone() {
        return transcodeDone;
    }
}
