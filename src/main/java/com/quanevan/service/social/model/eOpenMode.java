/*
 * Four modes in which a homework item can be opened.
 */
package com.quanevan.service.social.model;

/**
 * 作业的打开方式
 */
public enum eOpenMode {
    normal,
    outTime,
    oxford_task,
    oxford_preview
}
