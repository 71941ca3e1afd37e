/*
 * Service response mapping each word key to its list of distractor Word objects. Calling get with
 * a key that has no entry returns null.
 */
package com.quanevan.service.user.model;

import com.quanevan.service.common.ServiceResponse;
import com.quanevan.service.media.model.Word;

import java.util.HashMap;
import java.util.List;

/**
 * 单词的干扰词：每个单词对应一组干扰词。
 */
public class NoiseWordsResponse extends ServiceResponse {
    public HashMap<String, List<Word>> noiseWordsMap;
}
