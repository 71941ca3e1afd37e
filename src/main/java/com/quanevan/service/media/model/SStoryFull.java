/*
 * Serializable follow-read recording: the book and lesson it belongs to, the recording address,
 * its breakpoints and its date.
 */
package com.quanevan.service.media.model;

import java.io.Serializable;

/**
 * 一条跟读录音的完整信息。
 */
public class SStoryFull implements Serializable {
    public String mediaId;
    public String lessonId;
    public String recordUrl;
    /** 录音的断点时间 */
    public String configs;
    public String date;
}
