// Stand-in for the MobTech SDK tools (com.mob.tools.utils): only the members this app calls.
package com.mob.tools.utils;

import android.content.Context;

import java.io.File;

public class ResHelper {

    /** A folder under the app's cache dir, created if missing. */
    public static String getCachePath(Context context, String name) {
        File dir = new File(context.getCacheDir(), name == null ? "" : name);
        dir.mkdirs();
        return dir.getAbsolutePath();
    }
}
