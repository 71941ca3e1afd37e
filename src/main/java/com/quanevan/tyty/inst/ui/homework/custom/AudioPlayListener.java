/*
 * Optional callbacks from AudioPlayHelper; every method has an empty default, so implementers
 * override only the ones they need.
 */
package com.quanevan.tyty.inst.ui.homework.custom;

/**
 * AudioPlayHelper 的播放回调。调用方只覆盖关心的几个；
 * onStarted/onPlay、onPaused/onPause、onFinished/onComplete 是同一时刻的两种名字，都会被调用。
 */
public interface AudioPlayListener {
    /** 开始或继续播放 */
    default void onStarted() {
    }

    /**
     * AudioPlayHelper passes the user action type from play().
     */
    default void onPlay(ePlayAudioActionType type) {
    }

    /** 暂停或停止 */
    default void onPaused(ePlayAudioActionType type) {
    }

    /**
     * Called right after onPaused, without the action type.
     */
    default void onPause() {
    }

    /** 播到结尾 */
    default void onFinished() {
    }

    /**
     * Called right after onFinished.
     */
    default void onComplete() {
    }

    /** 播放中每隔一会儿，参数是当前位置（毫秒）的文字 */
    default void onProgress(String progress) {
    }

    /** 出错等提示 */
    default void onMessage(String message) {
    }
}
