package com.quanevan.tyty.common.tools;

import android.text.TextUtils;

import java.io.File;

/**
 * Deletes files that are no longer needed (a folder with all it holds).
 */
public class FileCleaner {

    /** true when nothing is left at path. */
    public static boolean delete(String path) {
        if (TextUtils.isEmpty(path)) {
            return true;
        }
        return delete(new File(path));
    }

    private static boolean delete(File file) {
        File[] children = file.isDirectory() ? file.listFiles() : null;
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        return !file.exists() || file.delete();
    }
}
