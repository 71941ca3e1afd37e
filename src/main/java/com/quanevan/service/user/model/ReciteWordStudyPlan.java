/*
 * Serializable pair of a study plan id and the WordBook that the plan uses.
 */
package com.quanevan.service.user.model;

import com.quanevan.service.media.model.WordBook;

import java.io.Serializable;

/**
 * 背单词的学习计划：学哪本单词书。
 */
public class ReciteWordStudyPlan implements Serializable {
    public String studyPlanId;
    public WordBook wordBook;
}
