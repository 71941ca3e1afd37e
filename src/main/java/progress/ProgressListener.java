package progress;

/**
 * Hears how far a download (of a lesson and its files) has come.
 */
public interface ProgressListener {
    /** done of total bytes; total is 0 while it is not known. */
    void onProgress(long done, long total);
}
