/*
 * pageList is a list of groups, and each group is a list of PageRange start/end pairs. It starts
 * as an empty ArrayList rather than null.
 */
package com.quanevan.service.user.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 专项训练要学的单词范围：按分组列出每一段的起止位置。
 */
public class DataStartAndEnd implements Serializable {
    public List<List<PageRange>> pageList = new ArrayList<>();

    /** 一段单词的起止位置 */
    public static class PageRange implements Serializable {
        public int start;
        public int end;

        public PageRange(int start, int end) {
            this.start = start;
            this.end = end;
        }
    }
}
