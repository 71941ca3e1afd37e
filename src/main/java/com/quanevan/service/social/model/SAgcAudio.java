/*
 * Whole audio track of original content. breakpoint lists segment end times, such as "12,30,45"
 * for three segments.
 */
package com.quanevan.service.social.model;

import java.io.Serializable;

/**
 * 原创内容的整段音频。breakpoint 是各段的结束时间（秒），用逗号分隔。
 */
public class SAgcAudio implements Serializable {
    public String audioUrl;
    public String breakpoint;
}
