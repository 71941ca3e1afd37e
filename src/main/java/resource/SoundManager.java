package resource;

import logging.AppLog;

/**
 * The theme of the classroom's sound effects; empty for the default sounds.
 */
public class SoundManager {
    private static String theme = "";

    public static void setTheme(String name) {
        theme = name == null ? "" : name;
        AppLog.debug("sound theme: %s", theme);
    }
}
