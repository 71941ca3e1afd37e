/*
 * Mirrors one row of the story table, keyed by story_id. An instance is built empty, from a server
 * SStoryFull, or by queryStory. saveToDB and deleteStory act on the row with its storyId, and
 * deleteAllStory empties the table.
 */
package com.quanevan.tyty.common.provider.table;

import android.content.ContentValues;
import android.database.Cursor;

import com.quanevan.service.media.model.SStoryFull;

/**
 * 本机保存的一个故事录音（story 表）：故事 id、音频地址和断点。
 */
public class StoryRow {
    public String storyId;
    public String audio_url;
    public String audio_times;

    public StoryRow() {
    }

    /** 由服务端的故事：mediaId 为故事 id，recordUrl 为音频，configs 为断点。 */
    public StoryRow(SStoryFull story) {
        this.storyId = story.mediaId;
        this.audio_url = story.recordUrl;
        this.audio_times = story.configs;
    }

    /** 保存（覆盖同 id 的行）。 */
    public void saveToDB() {
        // Without an id nothing is written, because story_id is the key that both saving and
        // deleting use.
        if (storyId == null) {
            return;
        }
        ContentValues values = new ContentValues();
        values.put("story_id", storyId);
        values.put("audio_url", audio_url);
        values.put("audio_times", audio_times);
        // replace overwrites any row with the same story_id, including with null columns.
        TableDB.db().replace("story", null, values);
    }

    public void deleteStory() {
        if (storyId == null) {
            return;
        }
        TableDB.db().delete("story", "story_id = ?", new String[]{storyId});
    }

    /** 故事 storyId；没有时为 null。 */
    public static StoryRow queryStory(String storyId) {
        if (storyId == null) {
            return null;
        }
        try (Cursor c = TableDB.db().query("story", null, "story_id = ?", new String[]{storyId}, null, null, null)) {
            if (!c.moveToFirst()) {
                return null;
            }
            StoryRow row = new StoryRow();
            // storyId comes from the argument rather than the cursor, since the WHERE clause makes
            // the two equal.
            row.storyId = storyId;
            row.audio_url = TableDB.string(c, "audio_url");
            row.audio_times = TableDB.string(c, "audio_times");
            return row;
        }
    }

    public static void deleteAllStory() {
        TableDB.db().delete("story", null, null);
    }
}
