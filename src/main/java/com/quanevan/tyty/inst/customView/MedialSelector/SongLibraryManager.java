/*
 * Reads the device's music files from MediaStore's external audio table, keeping only rows flagged
 * as music, sorted by title. Rows whose path is null or no longer on disk are skipped. Each
 * remaining row becomes a SongModel with title, path and duration. A single shared instance holds
 * no state.
 */
package com.quanevan.tyty.inst.customView.MedialSelector;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import com.quanevan.service.user.model.SongModel;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 本机的歌曲库：从系统媒体库里查出所有音乐文件。
 */
public class SongLibraryManager {
    private static final SongLibraryManager instance = new SongLibraryManager();

    public static SongLibraryManager getInstance() {
        return instance;
    }

    /** The music files on the device whose file is still there, in title order. */
    @SuppressWarnings("deprecation")
    public List<SongModel> querySongs(Context context) {
        List<SongModel> songs = new ArrayList<>();
        // The column order matters: the loop below reads title, path and duration by index 0, 1
        // and 2.
        String[] columns = {MediaStore.Audio.Media.TITLE, MediaStore.Audio.Media.DATA, MediaStore.Audio.Media.DURATION};
        Cursor cursor = null;
        try {
            // The query can return null, which the loop condition treats as no rows.
            cursor = context.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, columns,
                    MediaStore.Audio.Media.IS_MUSIC + " != 0", null, MediaStore.Audio.Media.TITLE);
            while (cursor != null && cursor.moveToNext()) {
                String path = cursor.getString(1);
                if (path == null || !new File(path).exists()) {
                    continue;
                }
                SongModel song = new SongModel();
                song.setTitle(cursor.getString(0));
                song.setFileUrl(path);
                // DURATION is in milliseconds; 90500 ms rounds to 91 s and 90499 ms to 90 s.
                song.setDuration(Math.round(cursor.getInt(2) / 1000f)); // seconds, as breakpoints are
                songs.add(song);
            }
        } catch (SecurityException e) {
            // 没有读取存储的权限：当作没有歌曲
        } finally {
            // Closing in finally releases the cursor after success as well as after the permission
            // failure.
            if (cursor != null) {
                cursor.close();
            }
        }
        return songs;
    }
}
