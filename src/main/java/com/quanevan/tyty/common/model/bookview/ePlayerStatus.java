/*
 * The three states a player can be in: stopped, playing or paused.
 */
package com.quanevan.tyty.common.model.bookview;

/**
 * 播放器的状态。
 */
public enum ePlayerStatus {
    Stop,
    Playing,
    Pause
}
