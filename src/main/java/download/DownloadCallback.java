package download;

/**
 * The end of a download or load: whether it worked, and what it gave (null on failure).
 * 实现类只需实现 onResult；onComplete、onDownloaded、onLessonLoaded 是同一个回调的其他名字，
 * onFinish 只报告成败。
 */
public interface DownloadCallback<T> {
    void onResult(boolean success, T value);

    default void onComplete(boolean success, T value) {
        onResult(success, value);
    }

    default void onDownloaded(boolean success, T value) {
        onResult(success, value);
    }

    default void onLessonLoaded(boolean success, T value) {
        onResult(success, value);
    }

    /** Reports the outcome alone, without a value. */
    default void onFinish(boolean success) {
        onResult(success, null);
    }
}
