/*
 * Owns the app's SQLite file, tables.db, through SQLiteOpenHelper. db() hands the *Row classes a
 * shared writable database, and onCreate builds all eight tables the first time the file is
 * created. The static helpers string, integer and enumOf read cursor columns and enum names for
 * those classes.
 */
package com.quanevan.tyty.common.provider.table;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.quanevan.tyty.common.app.AppContext;

/**
 * app 自己的本机数据库（各 *Row 表）。SQL 的值都以参数传入。
 */
class TableDB extends SQLiteOpenHelper {
    private static final String NAME = "tables.db";
    private static final int VERSION = 1;
    private static TableDB instance;
    /** The app the open database belongs to; an app started anew opens its own. */
    private static Context owner;

    private TableDB(Context context) {
        super(context, NAME, null, VERSION);
    }

    /**
     * synchronized so two threads cannot build two helpers at once. The helper is rebuilt when the
     * application context differs from the one it was made with. getWritableDatabase opens the
     * file, creating it on first use.
     */
    static synchronized SQLiteDatabase db() {
        Context app = AppContext.context.getApplicationContext();
        if (instance == null || owner != app) {
            instance = new TableDB(app);
            owner = app;
        }
        return instance.getWritableDatabase();
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE audio_list (id INTEGER PRIMARY KEY AUTOINCREMENT, user_id TEXT, content_id TEXT, content_type TEXT, book_title TEXT)");
        db.execSQL("CREATE TABLE lesson_cover (book_id TEXT, category_index INTEGER, category_title TEXT, lesson_id TEXT, cover_url TEXT)");
        // lesson_audio is keyed by the pair (audio_type, server_id), so one server id can hold a
        // row for each audio type.
        db.execSQL("CREATE TABLE lesson_audio (audio_type TEXT, server_id TEXT, lesson_id TEXT, audio_url TEXT, audio_times TEXT, modify_date TEXT, PRIMARY KEY (audio_type, server_id))");
        db.execSQL("CREATE TABLE lesson_extra (lesson_id TEXT PRIMARY KEY, show_id TEXT)");
        db.execSQL("CREATE TABLE user_lesson_extra (user_id TEXT, lesson_id TEXT, extra TEXT, PRIMARY KEY (user_id, lesson_id))");
        db.execSQL("CREATE TABLE local_record (user_id TEXT, type TEXT, content_type TEXT, record TEXT)");
        db.execSQL("CREATE TABLE story (story_id TEXT PRIMARY KEY, audio_url TEXT, audio_times TEXT)");
        db.execSQL("CREATE TABLE task_story (item_id TEXT PRIMARY KEY, done_times INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    static String string(Cursor c, String column) {
        // getColumnIndexOrThrow throws IllegalArgumentException for a column name the cursor
        // lacks, so a misspelled name fails at once.
        return c.getString(c.getColumnIndexOrThrow(column));
    }

    static int integer(Cursor c, String column) {
        return c.getInt(c.getColumnIndexOrThrow(column));
    }

    /** 按名字取枚举值；空或不认识的名字为 null。 */
    static <E extends Enum<E>> E enumOf(Class<E> type, String name) {
        if (name == null) {
            return null;
        }
        try {
            // Enum.valueOf is case-sensitive and throws IllegalArgumentException for a name that
            // is not a constant; that case returns null, as a null name does.
            return Enum.valueOf(type, name);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }
}
