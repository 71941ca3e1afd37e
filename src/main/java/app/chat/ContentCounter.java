/*
 * Keeps integer counts keyed by story id and content type in one static map, so every instance
 * reads and writes the same counts; a key that was never set reads as zero.
 */
package app.chat;

import com.quanevan.service.common.model.eContentType;

import java.util.HashMap;
import java.util.Map;

public class ContentCounter {

    private static Map<String, Integer> counts = new HashMap<>();

    /**
     * The key joins the two parts with an underscore: story "s1" and a type that prints as X give
     * "s1_X".
     */
    public static String buildKey(String storyId, eContentType type) {
        return String.format("%s_%s", storyId, type);
    }

    public int getCount(String storyId, eContentType type) {
        String key = buildKey(storyId, type);
        Integer count = counts.get(key);
        if (count != null) return count;

        return 0;
    }

    public void clear() {
        counts.clear();
    }

    public void setCount(String storyId, eContentType type, int count) {
        String key = buildKey(storyId, type);
        counts.put(key, count);
    }

}
