/*
 * Service response listing the lesson's Word entries and the id of the word book they belong to.
 */
package com.quanevan.service.media.model;

import com.quanevan.service.common.ServiceResponse;

import java.util.List;

/**
 * 一篇课文的单词，以及它们所在的单词书。
 */
public class WordsResponse extends ServiceResponse {
    public List<Word> words;
    public String wordBookId;
}
