/*
 * Service response with a Word list, read through getWords, and a groupCode string alongside it.
 */
package com.quanevan.service.user.model;

import com.quanevan.service.common.ServiceResponse;
import com.quanevan.service.media.model.Word;

import java.util.List;

/**
 * 今日要学的单词（也用于返回单词详情）。
 */
public class TodayStudyWordResponse extends ServiceResponse {
    public List<Word> words;
    public String groupCode;

    public List<Word> getWords() {
        return words;
    }
}
