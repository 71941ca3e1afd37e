/*
 * Eight resource tags for page and show items, set on SShowItem.assetType.
 */
package com.quanevan.service.media.model;

/**
 * 页面/作品中一项资源的类型。
 */
public enum eFileType {
    PageText,
    PagePhoto,
    PagePhotoMix,
    PagePhotoRenderings,
    PageAudio,
    PageVideo,
    WritingText,
    EduStoryAudio
}
