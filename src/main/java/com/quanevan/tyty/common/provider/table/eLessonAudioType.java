/*
 * Names the two sources a lesson's audio can come from.
 */
package com.quanevan.tyty.common.provider.table;

/**
 * 课文音频的来源：作品秀或故事录音。
 */
public enum eLessonAudioType {
    EduShow,
    EduStory
}
