/*
 * Reads the cover rows of one book from the lesson_cover table.
 */
package com.quanevan.tyty.common.provider.table;

import android.database.Cursor;

import java.util.ArrayList;

/**
 * 书目录中一篇课文的封面（lesson_cover 表）：所在目录的序号和标题、课文 id、封面图。
 */
public class LessonCoverRow {
    public int category_index;
    public String category_title;
    public String lesson_id;
    public String cover_url;

    /** 书 bookId 的全部封面，按目录序号排列。 */
    public static ArrayList<LessonCoverRow> queryBookById(String bookId) {
        ArrayList<LessonCoverRow> rows = new ArrayList<>();
        // A null book id gives an empty list without a query.
        if (bookId == null) {
            return rows;
        }
        // Sorting by rowid after the category index keeps the covers within one category in rowid
        // order. For example, all index 0 rows come before index 1 rows.
        try (Cursor c = TableDB.db().query("lesson_cover", null, "book_id = ?", new String[]{bookId}, null, null, "category_index, rowid")) {
            while (c.moveToNext()) {
                LessonCoverRow row = new LessonCoverRow();
                row.category_index = TableDB.integer(c, "category_index");
                row.category_title = TableDB.string(c, "category_title");
                row.lesson_id = TableDB.string(c, "lesson_id");
                row.cover_url = TableDB.string(c, "cover_url");
                rows.add(row);
            }
        }
        return rows;
    }
}
