/*
 * Lists the four kinds of files a lesson caches locally.
 */
package com.quanevan.tyty.common.provider.table;

/**
 * 课文缓存到本机的文件种类。
 */
public enum eCacheAssetType {
    cover,
    picture,
    audio,
    video
}
