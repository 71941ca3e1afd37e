package app.common;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Collection;
import java.util.Set;

/**
 * File helpers for the app's cache folders.
 */
public class CacheFiles {
    public static File fileFromPath(String path) {
        return new File(path);
    }

    /** Creates the folder and the empty file when they aren't there yet. */
    public static void ensureExists(File dir, File file) throws IOException {
        if (dir != null && !dir.exists() && !dir.mkdirs()) {
            throw new IOException("cannot create " + dir);
        }
        if (!file.exists() && !file.createNewFile()) {
            throw new IOException("cannot create " + file);
        }
    }

    /** Deletes the folder with all it holds; a missing folder is no error. */
    public static void deleteDirectory(String path) {
        if (path != null) {
            delete(new File(path));
        }
    }

    /** Empties the folder; deleteSelf removes the folder itself too. */
    public static void deleteDir(File dir, boolean deleteSelf) {
        if (dir == null) {
            return;
        }
        File[] children = dir.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        if (deleteSelf) {
            dir.delete();
        }
    }

    /** Deletes the file; a folder only with recursive (with all it holds) or when it is empty. */
    public static void delete(File file, boolean recursive) {
        if (file == null) {
            return;
        }
        if (recursive) {
            delete(file);
        } else {
            file.delete();
        }
    }

    /** Deletes the file or folder (with all it holds) at path. */
    public static void deleteFile(String path) {
        if (path != null) {
            delete(new File(path));
        }
    }

    /** The file's size in bytes; 0 for a missing file. */
    public static long getFileSize(File file) {
        return file != null && file.isFile() ? file.length() : 0;
    }

    /** The file at source takes the place of the one at target (which goes). */
    public static void replaceFile(String source, String target) {
        File from = new File(source);
        File to = new File(target);
        if (!from.exists()) {
            return;
        }
        if (!from.renameTo(to)) {
            File tmp = null;
            try {
                tmp = File.createTempFile("replace", ".tmp", to.getAbsoluteFile().getParentFile());
                Files.copy(from.toPath(), tmp.toPath(), StandardCopyOption.REPLACE_EXISTING);
                Files.move(tmp.toPath(), to.toPath(), StandardCopyOption.REPLACE_EXISTING);
                from.delete();
            } catch (IOException ignored) {
                // the old file stays in place; nothing more can be done here
                if (tmp != null) {
                    tmp.delete();
                }
            }
        }
    }

    /** Adds the paths of all files in the folder (and its folders) to files. */
    public static void collectFiles(Collection<String> files, File dir) {
        File[] children = dir == null ? null : dir.listFiles();
        if (children == null) {
            return;
        }
        for (File child : children) {
            if (child.isDirectory()) {
                collectFiles(files, child);
            } else {
                files.add(child.getAbsolutePath());
            }
        }
    }

    /** Deletes the files of paths that are not in keep. */
    public static void deleteExcept(Collection<String> paths, Set<String> keep) {
        for (String path : paths) {
            if (keep == null || !keep.contains(path)) {
                new File(path).delete();
            }
        }
    }

    /** The file's text (UTF-8), or null when it can't be read. */
    public static String readFile(String path) {
        try {
            return new String(Files.readAllBytes(new File(path).toPath()), StandardCharsets.UTF_8);
        } catch (IOException | RuntimeException e) {
            return null;
        }
    }

    /** A path on this device (a file path or a file:// address) rather than a web address. */
    public static boolean isLocalFile(String uri) {
        if (uri == null || uri.isEmpty()) {
            return false;
        }
        return uri.startsWith("/") || uri.startsWith("file://") || uri.startsWith("content://");
    }

    public static boolean isLocal(String url) {
        return isLocalFile(url);
    }

    private static void delete(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        file.delete();
    }
}
