/*
 * Writes a single file or a whole folder tree into one zip, walking folders recursively so that
 * each file becomes an entry named by its path below the source's parent.
 */
package com.quanevan.tyty.common.app;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Packs a log folder (or a single log file) into a zip file, for uploading.
 */
public class LogZipper {

    /** Zips source (a folder with everything under it, or one file) into zipPath. */
    public void zip(String sourcePath, String zipPath) throws IOException {
        File source = new File(sourcePath);
        if (!source.exists()) {
            throw new IOException("nothing to zip: " + sourcePath);
        }
        File zipFile = new File(zipPath);
        File parent = zipFile.getParentFile();
        if (parent != null) {
            parent.mkdirs();
        }
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zipFile))) {
            // Entry names start with the source's own name, so zipping a folder logs that holds
            // a.txt gives the entry logs/a.txt.
            add(out, source, source.getName(), zipFile);
        }
    }

    private static void add(ZipOutputStream out, File file, String name, File zipFile) throws IOException {
        // The zip may be written inside the folder being packed; skipping it keeps the archive
        // from reading itself.
        if (file.equals(zipFile)) {
            return;
        }
        if (file.isDirectory()) {
            File[] children = file.listFiles();
            // listFiles() returns null when a folder can't be read, so such a folder adds nothing;
            // empty folders get no entry either.
            if (children != null) {
                for (File child : children) {
                    add(out, child, name + "/" + child.getName(), zipFile);
                }
            }
            return;
        }
        out.putNextEntry(new ZipEntry(name));
        try (InputStream in = new FileInputStream(file)) {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
        }
        out.closeEntry();
    }
}
