/*
 * CheckView skips any entry whose bitmap is null or whose width is not positive.
 */
package com.quanevan.music.component;

import android.graphics.Bitmap;

/**
 * 音准评测图标（perfect/good/miss）的位图和原始尺寸。
 */
public class CorrectImageInfo {
    public Bitmap m_bitmap;
    public int m_width;
    public int m_height;
}
