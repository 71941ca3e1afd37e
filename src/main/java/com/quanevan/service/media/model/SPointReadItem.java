/*
 * Serializable point-read sentence: id, text and its time span in the audio, compared with
 * equalsItem.
 */
package com.quanevan.service.media.model;

import android.text.TextUtils;

import java.io.Serializable;

/**
 * 页面上的一个点读区域：一句话及它在音频中的起止时间。
 */
public class SPointReadItem implements Serializable {
    public String id;
    public String text;
    /** 音频中的起止时间（毫秒） */
    public int start;
    public int end;

    /** 是同一个点读区域（同一句、同样的起止时间）。 */
    public boolean equalsItem(SPointReadItem other) {
        // Compares the id and both times but not the text; TextUtils.equals treats two null ids as
        // equal.
        return other != null && start == other.start && end == other.end && TextUtils.equals(id, other.id);
    }
}
