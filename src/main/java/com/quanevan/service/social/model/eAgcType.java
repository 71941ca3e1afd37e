/*
 * Kinds of original content: score, tutorial, practice or combined.
 */
package com.quanevan.service.social.model;

/**
 * 原创内容（AGC）类型
 */
public enum eAgcType {
    music_score,
    tutorial,
    practice,
    combined
}
