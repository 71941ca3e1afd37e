/*
 * Serializable show resource: an eFileType tag says how to read content, and breakpoints apply to
 * audio.
 */
package com.quanevan.service.media.model;

import java.io.Serializable;

/**
 * 作品中的一项资源。
 */
public class SShowItem implements Serializable {
    public eFileType assetType;
    /** 资源地址或文字 */
    public String content;
    /** 音频的断点时间 */
    public String breakpoints;
}
