/*
 * Keeps a play count per task item in the task_story table, keyed by item_id. exist checks for a
 * row, getDoneTiems reads the count and updateLeftCycle writes it. A null id counts as no row and
 * writes nothing.
 */
package com.quanevan.tyty.common.provider.table;

import android.content.ContentValues;
import android.database.Cursor;

/**
 * 任务里的故事已播放的次数（task_story 表），按任务项 id 保存。
 */
public class TaskStoryRow {

    public static boolean exist(String itemId) {
        if (itemId == null) {
            return false;
        }
        try (Cursor c = TableDB.db().query("task_story", new String[]{"item_id"}, "item_id = ?", new String[]{itemId}, null, null, null)) {
            return c.moveToFirst();
        }
    }

    /** 已播放的次数；没有记录时为 0。 */
    public static int getDoneTiems(String itemId) {
        if (itemId == null) {
            return 0;
        }
        try (Cursor c = TableDB.db().query("task_story", new String[]{"done_times"}, "item_id = ?", new String[]{itemId}, null, null, null)) {
            // Only done_times is selected, so column 0 is the count; a missing row gives 0, the
            // same as a null id.
            return c.moveToFirst() ? c.getInt(0) : 0;
        }
    }

    /** 记下已播放的次数（覆盖原来的）。 */
    public static void updateLeftCycle(String itemId, int doneTimes) {
        if (itemId == null) {
            return;
        }
        ContentValues values = new ContentValues();
        values.put("item_id", itemId);
        values.put("done_times", doneTimes);
        // replace overwrites an existing item_id's count, so the stored value is the last one
        // written, not a running sum.
        TableDB.db().replace("task_story", null, values);
    }
}
