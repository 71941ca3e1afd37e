/*
 * Deletes lesson JSON files under the app's files/lessons directory, either all of them or the one
 * for an id and content type; no database table is involved.
 */
package com.quanevan.tyty.common.provider.table;

import com.quanevan.service.common.model.eContentType;
import com.quanevan.tyty.common.app.AppContext;

import java.io.File;

/**
 * 本机保存的课文记录。课文（LessonDB）以 JSON 文件存在 files/lessons/ 下，文件名为
 * "类型_课文id.json"（与 LessonDB 保存时的命名相同）；这里删除这些记录。
 */
public class LessonRow {

    private static File dir() {
        return new File(AppContext.context.getFilesDir(), "lessons");
    }

    /** 删除全部课文记录。 */
    public static void deleteAll() {
        File[] files = dir().listFiles();
        // listFiles returns null when the directory is missing or unreadable, and then there is
        // nothing to delete.
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (file.isFile() && file.getName().endsWith(".json")) {
                file.delete();
            }
        }
    }

    /** 删除课文 id 的 type 类型的记录（不论版本）。 */
    public static void deleteLesson(String id, eContentType type) {
        if (id == null) {
            return;
        }
        // The name is the type's enum name, or "None" for a null type, then "_", the id and
        // ".json"; id 42 with a null type gives None_42.json.
        new File(dir(), (type != null ? type.name() : "None") + "_" + id + ".json").delete();
    }
}
