/*
 * Serializable record holding one audio address, listed per page in SLesson.agcPageItems.
 */
package com.quanevan.service.media.model;

import java.io.Serializable;

/**
 * 自制课件一页上的音频。
 */
public class AgcAudioItem implements Serializable {
    public String audioUrl;
}
