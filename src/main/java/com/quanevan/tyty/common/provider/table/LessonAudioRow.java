/*
 * Maps lesson audio rows to and from the lesson_audio table. The audio type is stored by its enum
 * name and is looked up together with the server id.
 */
package com.quanevan.tyty.common.provider.table;

import android.content.ContentValues;
import android.database.Cursor;

/**
 * 课文的一段音频（lesson_audio 表）：按来源类型和服务端 id 保存音频地址、断点和修改日期。
 */
public class LessonAudioRow {
    public eLessonAudioType audiotype;
    public String audioserverId;
    public String lessonId;
    public String audio_url;
    public String audio_times;
    public String modifydate;

    /** 保存（覆盖同类型同 id 的行）。 */
    public void saveToDB() {
        ContentValues values = new ContentValues();
        // A null type is stored as null, and queryAudio cannot find such a row because it needs a
        // type.
        values.put("audio_type", audiotype != null ? audiotype.name() : null);
        values.put("server_id", audioserverId);
        values.put("lesson_id", lessonId);
        values.put("audio_url", audio_url);
        values.put("audio_times", audio_times);
        values.put("modify_date", modifydate);
        // SQLite replace inserts the row, first deleting any row that clashes with a uniqueness
        // constraint on the table.
        TableDB.db().replace("lesson_audio", null, values);
    }

    /** 类型 type、服务端 id 为 serverId 的音频；没有时为 null。 */
    public static LessonAudioRow queryAudio(eLessonAudioType type, String serverId) {
        if (type == null || serverId == null) {
            return null;
        }
        // Only the first matching row is read, and its type and server id are filled from the
        // arguments rather than from the cursor.
        try (Cursor c = TableDB.db().query("lesson_audio", null, "audio_type = ? AND server_id = ?",
                new String[]{type.name(), serverId}, null, null, null)) {
            if (!c.moveToFirst()) {
                return null;
            }
            LessonAudioRow row = new LessonAudioRow();
            row.audiotype = type;
            row.audioserverId = serverId;
            row.lessonId = TableDB.string(c, "lesson_id");
            row.audio_url = TableDB.string(c, "audio_url");
            row.audio_times = TableDB.string(c, "audio_times");
            row.modifydate = TableDB.string(c, "modify_date");
            return row;
        }
    }

    public static void deleteAll() {
        // Removes every row, for all types and lessons.
        TableDB.db().delete("lesson_audio", null, null);
    }
}
