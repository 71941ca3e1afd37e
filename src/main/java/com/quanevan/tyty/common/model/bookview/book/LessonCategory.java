/*
 * One numbered category of a book, with a title and the covers of its lessons in the order they
 * were added; the index is fixed at construction.
 */
package com.quanevan.tyty.common.model.bookview.book;

import java.util.ArrayList;

/**
 * 书中的一个目录（单元）和其中各课文的封面。
 */
public class LessonCategory {
    public final int index;
    public String title;
    public ArrayList<LessonCover> covers = new ArrayList<>();

    public LessonCategory(int index) {
        this.index = index;
    }

    public void addCover(LessonCover cover) {
        covers.add(cover);
    }
}
