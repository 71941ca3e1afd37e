package util;

import android.text.TextUtils;

/**
 * Helpers about classes (groups).
 */
public class GroupUtils {
    /** Whether the id names a class: not empty and not the server's "0" for none. */
    public static boolean check(String groupId) {
        return !TextUtils.isEmpty(groupId) && !"0".equals(groupId) && !"null".equals(groupId);
    }
}
