/*
 * Stores UserLessonExtra objects per user and lesson in the user_lesson_extra table, with each
 * object serialised whole by one shared Gson into the extra column. queryAll reads one user's rows
 * back, and saveToDB writes under the logged-in user. deleteAll clears the rows of every user.
 */
package com.quanevan.tyty.common.provider.table;

import android.content.ContentValues;
import android.database.Cursor;

import com.google.gson.Gson;
import com.quanevan.tyty.common.app.AppContext;

import java.util.ArrayList;
import java.util.List;

/**
 * user_lesson_extra 表：每个用户每篇课文一行 UserLessonExtra（以 JSON 保存）。
 */
public class UserLessonExtraRow {
    private static final Gson gson = new Gson();

    /** 用户 userId 的全部课文进度。 */
    public static List<UserLessonExtra> queryAll(String userId) {
        List<UserLessonExtra> extras = new ArrayList<>();
        if (userId == null) {
            return extras;
        }
        try (Cursor c = TableDB.db().query("user_lesson_extra", null, "user_id = ?", new String[]{userId}, null, null, null)) {
            while (c.moveToNext()) {
                // Gson returns null for a null extra column, and such rows are skipped.
                UserLessonExtra extra = gson.fromJson(TableDB.string(c, "extra"), UserLessonExtra.class);
                if (extra != null) {
                    // lessonId is set from the lesson_id column, the key the row was saved under,
                    // which overrides whatever the JSON held.
                    extra.lessonId = TableDB.string(c, "lesson_id");
                    extras.add(extra);
                }
            }
        }
        return extras;
    }

    /** 保存为当前登录用户的（覆盖原来的行）；没有登录用户时不保存。 */
    public static void saveToDB(UserLessonExtra extra) {
        // The user comes from the login session, not from a parameter; with no session or no user,
        // userId is null and nothing is saved.
        String userId = AppContext.loginSession != null && AppContext.loginSession.user != null
                ? AppContext.loginSession.user.userId : null;
        if (extra == null || extra.lessonId == null || userId == null) {
            return;
        }
        ContentValues values = new ContentValues();
        values.put("user_id", userId);
        values.put("lesson_id", extra.lessonId);
        values.put("extra", gson.toJson(extra));
        // Because the key is (user_id, lesson_id), replace overwrites this user's earlier row for
        // the lesson.
        TableDB.db().replace("user_lesson_extra", null, values);
    }

    public static void deleteAll() {
        TableDB.db().delete("user_lesson_extra", null, null);
    }
}
