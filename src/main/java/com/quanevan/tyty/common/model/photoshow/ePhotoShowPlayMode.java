package com.quanevan.tyty.common.model.photoshow;

/**
 * 图片作品播放的方式。代码中没有引用具体的值，反序列化时未知的值为 null。
 */
public enum ePhotoShowPlayMode {
}
