/*
 * Serializable chapter entry: id, title and how many lessons it holds.
 */
package com.quanevan.service.media.model;

import java.io.Serializable;

/**
 * 书中的一个章节。
 */
public class SChapter implements Serializable {
    public String chapterId;
    public String title;
    /** 章节中的课文数 */
    public int lessonCount;
}
