package com.quanevan.tyty.common.tools;

import android.content.Context;
import android.content.SharedPreferences;

import com.quanevan.tyty.common.app.AppContext;

/**
 * Defaults of the picture-book page that its hosts share.
 */
public class PhotoShowDefaults {
    private static final String PREFS = "photo_show";

    /**
     * The help is shown the first time a kind of picture-book page (its show type) is opened for
     * real use, not in preview; asking marks it as shown.
     */
    public static boolean shouldShowHelp(HelpDialog host) {
        if (host == null || host.isPreview() || AppContext.context == null) {
            return false;
        }
        String key = "help_shown_" + host.getShowType();
        SharedPreferences prefs = AppContext.context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        if (prefs.getBoolean(key, false)) {
            return false;
        }
        prefs.edit().putBoolean(key, true).apply();
        return true;
    }
}
