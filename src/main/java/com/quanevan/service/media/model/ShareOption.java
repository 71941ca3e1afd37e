/*
 * Serializable share request naming the content, the share type and the target. Fields are set
 * directly; toReadingArea starts true, and the one factory builds an option with it set to false.
 */
package com.quanevan.service.media.model;

import com.quanevan.service.common.model.eContentType;

import java.io.Serializable;

/**
 * 分享一项内容的参数：分享什么、分享给谁、以什么方式。
 */
public class ShareOption implements Serializable {
    public String mediaId;
    public eContentType contentType;
    /**
     * Picks among sharing to a friend, to a group or to an institution's courseware.
     */
    public eShareType shareType;
    /** 分享对象：好友的用户 id、班级 id 等 */
    public String destId;
    /** 是否同时放进阅读区 */
    public boolean toReadingArea = true;

    /** 分享方式 */
    public enum eShareType {
        friend,
        group,
        courseware_inst
    }

    /** 只分享，不放进阅读区。 */
    public static ShareOption createShareOptionNotToReadingArea(String mediaId, eShareType shareType, eContentType contentType, String destId) {
        ShareOption option = new ShareOption();
        option.mediaId = mediaId;
        option.shareType = shareType;
        option.contentType = contentType;
        option.destId = destId;
        // This is the only difference from an option built by hand, where the flag would stay
        // true.
        option.toReadingArea = false;
        return option;
    }
}
