/*
 * Two values telling whether a lesson offers voice assessment, held in SSimpleLesson.voiceAssess.
 */
package com.quanevan.service.media.model;

/**
 * 课文是否支持语音测评。
 */
public enum eVoiceAssessType {
    none,
    ok
}
