/*
 * Callback that hands back a single int result.
 */
package ui.dialog;

/**
 * 返回int的回调
 */
public interface IntCallback {
    void onResult(int result);
}
