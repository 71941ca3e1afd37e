/*
 * Enumerates exactly two bindable kinds, and their order fixes each constant's ordinal.
 */
package com.quanevan.service.common.model;

/**
 * 绑定（收藏到自己名下）的内容类型。
 */
public enum eBindType {
    Chinese_WordsBook,
    Excellent_Course
}
