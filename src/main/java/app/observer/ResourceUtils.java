/*
 * Callback through which a share-content picker page reports that it paused.
 */
package app.observer;

/**
 * 选择分享内容的页面通知外面：这一页暂停（关闭）了。
 */
public interface ResourceUtils {
    void onPause();
}
