/*
 * Keeps a most-recent-first list of content entries as one newline-joined string in a private
 * SharedPreferences file. Every record method builds an entry string and goes through add, which
 * moves a repeat to the front and drops the oldest entries beyond MAX.
 */
package tasks;

import android.content.Context;
import android.content.SharedPreferences;

import com.quanevan.service.common.model.eContentType;
import com.quanevan.tyty.common.app.AppContext;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Remembers the content last chosen for tasks (most recent first, at most MAX entries), kept in
 * the app's preferences: "type:mediaId", with the content it came from when there is one.
 */
public class TaskSettingStore {
    private static final String PREFS = "task_setting_store";
    private static final String KEY = "recent_contents";
    private static final int MAX = 20;

    public static void recordContent(String mediaId, eContentType contentType) {
        // The content type is written with its enum string form.
        add(contentType + ":" + mediaId);
    }

    public static void remember(String mediaId, eContentType contentType) {
        recordContent(mediaId, contentType);
    }

    public static void recordContentWithSource(String mediaId, eContentType contentType, String sourceContentId,
                                               eContentType sourceContentType) {
        // Without a source id the source type is ignored, so the entry matches, and de-duplicates
        // with, plain records.
        if (sourceContentId == null) {
            recordContent(mediaId, contentType);
        } else {
            add(contentType + ":" + mediaId + "<" + sourceContentType + ":" + sourceContentId);
        }
    }

    /**
     * Synchronized, so concurrent read-modify-write calls in this process don't lose entries.
     */
    private static synchronized void add(String entry) {
        // With no app context yet, the record is dropped silently.
        if (AppContext.context == null) {
            return;
        }
        SharedPreferences prefs = AppContext.context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String saved = prefs.getString(KEY, "");
        // An empty saved string needs its own case, since splitting it would yield one blank
        // entry. The copy is needed because Arrays.asList is fixed-size.
        List<String> entries = new ArrayList<>(saved.isEmpty() ? new ArrayList<>() : Arrays.asList(saved.split("\n")));
        // Removing first moves a repeat to the front, e.g. [A, B, C] recording B gives [B, A, C].
        entries.remove(entry);
        entries.add(0, entry);
        while (entries.size() > MAX) {
            entries.remove(entries.size() - 1);
        }
        // apply() writes to disk asynchronously.
        prefs.edit().putString(KEY, String.join("\n", entries)).apply();
    }
}
