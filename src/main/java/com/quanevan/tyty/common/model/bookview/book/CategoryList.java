/*
 * Keeps a book's lesson categories in a list and creates a category the first time its index is
 * looked up.
 */
package com.quanevan.tyty.common.model.bookview.book;

import java.util.ArrayList;

/**
 * 一本书的课文目录，按目录序号排列。
 */
public class CategoryList {
    public ArrayList<LessonCategory> items = new ArrayList<>();

    /** 序号为 index 的目录；还没有时新建一个加到最后。 */
    public LessonCategory getByIndex(int index) {
        // This is a linear search. A missing index is appended at the end, so items follow the
        // order in which indices were first requested.
        for (LessonCategory category : items) {
            if (category.index == index) {
                return category;
            }
        }
        LessonCategory category = new LessonCategory(index);
        items.add(category);
        return category;
    }
}
