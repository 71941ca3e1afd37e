/*
 * Serializable English word with the dictionary its meaning comes from.
 */
package com.quanevan.service.media.model;

import java.io.Serializable;

/**
 * 一个英语单词。
 */
public class Word implements Serializable {
    public String word;
    /** 释义来自哪个词典 */
    public String dictionaryType;

    /** 一份独立的拷贝，改动它不影响原来的单词。 */
    public Word deepCopy() {
        Word copy = new Word();
        // Both fields are Strings, which are immutable, so copying the references gives a full
        // copy.
        copy.word = word;
        copy.dictionaryType = dictionaryType;
        return copy;
    }
}
