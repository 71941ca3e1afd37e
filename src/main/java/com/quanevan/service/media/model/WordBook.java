/*
 * Serializable word book entry: numeric id, title, cover address and word count.
 */
package com.quanevan.service.media.model;

import java.io.Serializable;

/**
 * 单词书。
 */
public class WordBook implements Serializable {
    public int id;
    public String title;
    public String snapshotUrl;
    public int wordsCount;
}
