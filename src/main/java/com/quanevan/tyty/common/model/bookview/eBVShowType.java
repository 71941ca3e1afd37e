/*
 * The ways a task's content can be opened: listen, play, exam or video dubbing.
 */
package com.quanevan.tyty.common.model.bookview;

/**
 * 打开任务内容的方式：听、播放、测评、视频配音。
 */
public enum eBVShowType {
    Listen,
    Play,
    Exam,
    VideoDubbing
}
