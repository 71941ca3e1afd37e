/*
 * Book kinds: plain book, audio, video or dubbing video.
 */
package com.quanevan.service.social.model;

/**
 * 书的类型
 */
public enum eBookType {
    book,
    audio,
    video,
    dubbing_video
}
