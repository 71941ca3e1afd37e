package com.quanevan.common.app;

/**
 * The languages the app shows: Chinese and English.
 */
public enum eLan {
    ch,
    en
}
