/*
 * Serializable dictation entry pairing a Chinese word with the address of its recorded reading.
 */
package com.quanevan.service.media.model;

import java.io.Serializable;

/**
 * 听写用的一个汉字词语及其读音。
 */
public class ChineseWord implements Serializable {
    public String word;
    public String audioUrl;
}
