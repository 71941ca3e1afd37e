/*
 * Receives the position as an int in milliseconds, unlike the string form in AudioPlayListener.
 */
package com.quanevan.tyty.inst.ui.homework.custom;

/**
 * 播放进度：当前位置（毫秒）。
 */
public interface AudioProgressListener {
    void onProgress(int position);
}
