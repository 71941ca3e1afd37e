/*
 * What the book page is showing; task is the only value.
 */
package com.quanevan.tyty.common.model.bookview;

/**
 * 书页面显示的是什么：作业任务。
 */
public enum eBookViewType {
    task
}
