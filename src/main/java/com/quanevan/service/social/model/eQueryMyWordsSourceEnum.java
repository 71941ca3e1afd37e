/*
 * Source of the user's word list; inUseStudyPlan is the only value.
 */
package com.quanevan.service.social.model;

/**
 * 我的单词的来源
 */
public enum eQueryMyWordsSourceEnum {
    inUseStudyPlan
}
