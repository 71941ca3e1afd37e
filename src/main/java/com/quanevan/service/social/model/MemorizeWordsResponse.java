/*
 * Response that holds the words used for memorizing vocabulary.
 */
package com.quanevan.service.social.model;

import com.quanevan.service.common.ServiceResponse;
import com.quanevan.service.media.model.Word;

import java.util.List;

/**
 * 背单词用的单词
 */
public class MemorizeWordsResponse extends ServiceResponse {
    public List<Word> words;
}
