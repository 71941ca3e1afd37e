package task;

/**
 * Follows the progress of a download or upload: offset of total bytes done for the file key.
 */
public interface TaskTracker {
    void onProgress(String key, long offset, long total);
}
