package lesson;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.quanevan.service.common.model.eContentType;
import com.quanevan.tyty.common.app.AppContext;

/**
 * Keeps how long each lesson was played in the music player: the time adds up per lesson (by
 * content type and id), and the playlist position last played is kept with it. A recorder made
 * disabled records nothing.
 */
public class LessonRecorder {
    private static final String PREFS = "lesson_play_records";

    private final boolean enabled;

    public LessonRecorder(boolean enabled) {
        this.enabled = enabled;
    }

    /** playedMillis of contentId were played, at index in the playlist. */
    public void record(String contentId, eContentType contentType, int playedMillis, int index) {
        if (!enabled || contentId == null || playedMillis <= 0 || AppContext.context == null) {
            return;
        }
        String key = contentType + ":" + contentId;
        SharedPreferences prefs = AppContext.context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        long total = prefs.getLong(key + ".time", 0) + playedMillis;
        prefs.edit()
                .putLong(key + ".time", total)
                .putInt(key + ".index", index)
                .putLong(key + ".at", System.currentTimeMillis())
                .apply();
        Log.d("LessonRecorder", key + " played " + playedMillis + " ms, " + total + " ms in all");
    }
}
