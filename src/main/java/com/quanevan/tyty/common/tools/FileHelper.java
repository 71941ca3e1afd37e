package com.quanevan.tyty.common.tools;

import java.io.File;

/**
 * File helpers.
 */
public class FileHelper {
    /** Deletes the file, or the folder with all it holds; a missing path is left alone. */
    public static boolean delete(String path) {
        return path != null && delete(new File(path));
    }

    private static boolean delete(File file) {
        if (!file.exists()) {
            return false;
        }
        File[] children = file.isDirectory() ? file.listFiles() : null;
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        return file.delete();
    }
}
