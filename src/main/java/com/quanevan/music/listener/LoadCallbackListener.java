/*
 * It has one no-argument method, so it can be given as a lambda.
 */
package com.quanevan.music.listener;

/**
 * 曲谱加载完成回调。
 */
public interface LoadCallbackListener {
    void loadCallback();
}
