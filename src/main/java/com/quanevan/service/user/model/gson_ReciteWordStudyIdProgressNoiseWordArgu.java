/*
 * A serializable argument holder whose constructor stores its three values unchanged. Here count
 * is an int, and the words array is the caller's own array, not a copy.
 */
package com.quanevan.service.user.model;

import java.io.Serializable;

/**
 * 按单词书取单词干扰词的参数。
 */
public class gson_ReciteWordStudyIdProgressNoiseWordArgu implements Serializable {
    public String wordBookId;
    public int count;
    public String[] words;

    public gson_ReciteWordStudyIdProgressNoiseWordArgu(String wordBookId, int count, String[] words) {
        this.wordBookId = wordBookId;
        this.count = count;
        this.words = words;
    }
}
