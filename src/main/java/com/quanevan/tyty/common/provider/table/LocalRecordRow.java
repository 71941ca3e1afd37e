/*
 * Reads and deletes rows of the local_record table. Only the record path is loaded into a
 * LocalRecordRow; user_id, type and content_type serve only as filters. The lookups go through
 * first, which runs a one-row query, and of, which maps the cursor's current row.
 */
package com.quanevan.tyty.common.provider.table;

import android.database.Cursor;

import com.quanevan.service.common.model.eContentType;

import java.util.ArrayList;

/**
 * 本机保存的一段录音（local_record 表）：录音文件路径，按用户、录音名（type）和内容类型查找。
 */
public class LocalRecordRow {
    /** 录音文件的路径 */
    public String record;

    public static ArrayList<LocalRecordRow> queryAll() {
        ArrayList<LocalRecordRow> rows = new ArrayList<>();
        try (Cursor c = TableDB.db().query("local_record", null, null, null, null, null, null)) {
            while (c.moveToNext()) {
                rows.add(of(c));
            }
        }
        return rows;
    }

    /** 用户 userId、录音名 type、内容类型 contentType 的录音；没有时为 null。 */
    public static LocalRecordRow queryLocalRecord(String userId, String type, eContentType contentType) {
        if (userId == null || type == null || contentType == null) {
            return null;
        }
        // content_type is compared with the enum's name(), so the stored text must equal that name
        // exactly.
        return first("user_id = ? AND type = ? AND content_type = ?", new String[]{userId, type, contentType.name()});
    }

    /** 用户 userId、录音名 type 的录音（不论内容类型）；没有时为 null。 */
    public static LocalRecordRow queryLocalRecord(String userId, String type) {
        if (userId == null || type == null) {
            return null;
        }
        return first("user_id = ? AND type = ?", new String[]{userId, type});
    }

    /** 删除录音名为 takeName 的行（各用户的）。 */
    public static void deleteRecord(String takeName) {
        if (takeName == null) {
            return;
        }
        // The filter is on type alone, so matching rows of every user are removed.
        TableDB.db().delete("local_record", "type = ?", new String[]{takeName});
    }

    private static LocalRecordRow first(String where, String[] args) {
        // The limit "1" keeps a single row. local_record has no key and the query has no ORDER BY,
        // so when several rows match, this query does not fix which one comes back.
        try (Cursor c = TableDB.db().query("local_record", null, where, args, null, null, null, "1")) {
            return c.moveToFirst() ? of(c) : null;
        }
    }

    private static LocalRecordRow of(Cursor c) {
        LocalRecordRow row = new LocalRecordRow();
        row.record = TableDB.string(c, "record");
        return row;
    }
}
