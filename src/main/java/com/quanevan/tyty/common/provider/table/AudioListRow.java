/*
 * Reads and deletes rows of the audio_list table through TableDB, and each query maps the columns
 * of a row into one AudioListRow.
 */
package com.quanevan.tyty.common.provider.table;

import android.database.Cursor;

import com.quanevan.service.common.model.eContentType;

import java.util.ArrayList;

/**
 * 旧版本地播放列表中的一首（audio_list 表）：按用户保存，导入服务端列表后删除。
 */
public class AudioListRow {
    public int id;
    public String contentId;
    public eContentType contentType;
    public String bookTitle;

    /** 用户 userId 的全部行，按添加顺序。 */
    public static ArrayList<AudioListRow> queryByUserId(String userId) {
        ArrayList<AudioListRow> rows = new ArrayList<>();
        // A null user gives an empty list without a query.
        if (userId == null) {
            return rows;
        }
        // Try-with-resources closes the cursor even if reading a column throws.
        try (Cursor c = TableDB.db().query("audio_list", null, "user_id = ?", new String[]{userId}, null, null, "id")) {
            while (c.moveToNext()) {
                AudioListRow row = new AudioListRow();
                row.id = TableDB.integer(c, "id");
                row.contentId = TableDB.string(c, "content_id");
                // The stored text is turned back into an eContentType through TableDB.enumOf, the
                // same helper BookRow uses for voice assessment.
                row.contentType = TableDB.enumOf(eContentType.class, TableDB.string(c, "content_type"));
                row.bookTitle = TableDB.string(c, "book_title");
                rows.add(row);
            }
        }
        return rows;
    }

    public static void delByID(int id) {
        TableDB.db().delete("audio_list", "id = ?", new String[]{String.valueOf(id)});
    }

    public static void delByUserID(String userId) {
        // A null user id deletes nothing.
        if (userId == null) {
            return;
        }
        TableDB.db().delete("audio_list", "user_id = ?", new String[]{userId});
    }
}
