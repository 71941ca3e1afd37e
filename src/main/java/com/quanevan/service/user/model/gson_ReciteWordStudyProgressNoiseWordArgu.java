/*
 * A serializable argument holder whose constructor stores its three values unchanged. Here count
 * is a String, not a number, and the words array is the caller's own array.
 */
package com.quanevan.service.user.model;

import java.io.Serializable;

/**
 * 上报学习计划的学习进度并取单词干扰词的参数。
 */
public class gson_ReciteWordStudyProgressNoiseWordArgu implements Serializable {
    public String studyPlanId;
    public String count;
    public String[] words;

    public gson_ReciteWordStudyProgressNoiseWordArgu(String studyPlanId, String count, String[] words) {
        this.studyPlanId = studyPlanId;
        this.count = count;
        this.words = words;
    }
}
