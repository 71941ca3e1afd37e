package com.quanevan.tyty.inst.ui.homework.custom;

/**
 * 播放状态变化的起因：用户点了播放/暂停，或播放器自己（换了音源、被打断）。
 */
public enum ePlayAudioActionType {
    user,
    system
}
