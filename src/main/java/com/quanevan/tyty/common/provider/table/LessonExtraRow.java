/*
 * Gives static access to the lesson_extra table through TableDB. queryAll reads every row into
 * LessonExtra objects, and saveToDB writes one. delete removes one lesson's row and deleteAll
 * removes them all. Because lesson_id is the table's primary key, each lesson has at most one row.
 */
package com.quanevan.tyty.common.provider.table;

import android.content.ContentValues;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

/**
 * lesson_extra 表：每篇课文一行 LessonExtra。
 */
public class LessonExtraRow {

    public static List<LessonExtra> queryAll() {
        List<LessonExtra> extras = new ArrayList<>();
        try (Cursor c = TableDB.db().query("lesson_extra", null, null, null, null, null, null)) {
            while (c.moveToNext()) {
                LessonExtra extra = new LessonExtra();
                extra.lessonId = TableDB.string(c, "lesson_id");
                extra.showId = TableDB.string(c, "show_id");
                extras.add(extra);
            }
        }
        return extras;
    }

    /** 保存（覆盖这篇课文原来的行）。 */
    public static void saveToDB(LessonExtra extra) {
        if (extra == null || extra.lessonId == null) {
            return;
        }
        ContentValues values = new ContentValues();
        values.put("lesson_id", extra.lessonId);
        values.put("show_id", extra.showId);
        // replace is SQLite's insert-or-replace: with lesson_id as the primary key, any existing
        // row for this lesson is dropped and this one inserted, so a null showId also clears the
        // old value.
        TableDB.db().replace("lesson_extra", null, values);
    }

    public static void delete(String lessonId) {
        if (lessonId == null) {
            return;
        }
        TableDB.db().delete("lesson_extra", "lesson_id = ?", new String[]{lessonId});
    }

    public static void deleteAll() {
        TableDB.db().delete("lesson_extra", null, null);
    }
}
