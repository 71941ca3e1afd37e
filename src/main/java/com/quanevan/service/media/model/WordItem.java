/*
 * Serializable word entry listed in a word task's wordItems.
 */
package com.quanevan.service.media.model;

import java.io.Serializable;

/**
 * 单词任务中的一个单词
 */
public class WordItem implements Serializable {
    public String word;
}
